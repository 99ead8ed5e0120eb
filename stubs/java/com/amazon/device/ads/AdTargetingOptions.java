// Stand-in for the Amazon Mobile Ads SDK (an ad service that is not rebuilt here): only what the app calls.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
