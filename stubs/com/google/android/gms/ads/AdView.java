package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner, whose SDK is not served here: a plain strip that shows
 * where the banner sits and notes that an ad was asked for. No ad is fetched.
 */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#dddddd"));
        setTextColor(Color.parseColor("#333333"));
        setText("Ad banner");
    }

    public void loadAd(AdRequest request) {
        setText("Ad banner (requested)");
    }
}
