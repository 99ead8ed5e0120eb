// Stand-in for the Amazon Mobile Ads SDK (an ad service that is not rebuilt here): only what the app calls.
package com.amazon.device.ads;

public final class AdRegistration {
    private static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }
}
