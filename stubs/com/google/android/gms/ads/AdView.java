package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad banner view: a loaded request shows a plain placeholder banner and
 * destroy() removes it. The ad service itself is not rebuilt.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
        setVisibility(GONE);
    }

    /** Loads the request: the placeholder banner shows. */
    public void loadAd(AdRequest request) {
        // Ignores the request and shows at once; real ads load asynchronously.
        setText("Ad");
        setVisibility(VISIBLE);
    }

    /** Destroys the banner: it is removed from the screen. */
    public void destroy() {
        setVisibility(GONE);
    }
}
