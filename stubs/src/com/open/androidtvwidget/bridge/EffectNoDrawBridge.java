package com.open.androidtvwidget.bridge;

/** Stand-in for AndroidTVWidget's EffectNoDrawBridge: the frame bridge without a shadow layer. */
public class EffectNoDrawBridge extends OpenEffectBridge {
}
