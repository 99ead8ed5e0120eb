// Stand-in for Google Mobile Ads' AdView (an ad service that is not rebuilt here): the app only names its type.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }
}
