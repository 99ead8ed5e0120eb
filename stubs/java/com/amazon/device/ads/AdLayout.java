// Stand-in for the Amazon Mobile Ads SDK (an ad service that is not rebuilt here): only what the app calls.
// The ad view: it shows no ad and takes no room.
package com.amazon.device.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {
    public AdLayout(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    /** No ad is served: nothing is loaded. */
    public boolean loadAd(AdTargetingOptions options) {
        return false;
    }

    public void destroy() {
    }
}
