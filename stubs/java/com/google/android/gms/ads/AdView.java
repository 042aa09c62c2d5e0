// Stand-in for Google Mobile Ads' AdView (not served in any registry here): an empty view group, no ad is loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing, unlike the real SDK.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
