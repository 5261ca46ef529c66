package com.xiaomi.mitv.osspay.sdk.data;

/** Stand-in for the Xiaomi TV pay SDK's paid-order record; the stand-in SDK never produces one. */
public class PayOrder {
}
