package com.open.androidtvwidget.bridge;

/** Stand-in for AndroidTVWidget's RecyclerViewBridge: the frame bridge used over RecyclerViewTV items. */
public class RecyclerViewBridge extends EffectNoDrawBridge {
}
