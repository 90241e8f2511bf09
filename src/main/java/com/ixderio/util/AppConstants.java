package com.ixderio.util;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

public class AppConstants {

    public static final String FONT_OPEN_SANS_BOLD = "OpenSans-Bold.ttf";
    public static final String FONT_OPEN_SANS_REGULAR = "OpenSans-Regular.ttf";

    /**
     * Sets the bold Open Sans face from assets and the colour, given as hex digits without '#'.
     */
    public static void fontOpenSansBold(TextView view, String colour, AssetManager assets) {
        setFont(view, colour, assets, FONT_OPEN_SANS_BOLD);
    }

    /**
     * Sets the regular Open Sans face from assets and the colour, given as hex digits without '#'.
     */
    public static void fontOpenSansRegular(TextView view, String colour, AssetManager assets) {
        setFont(view, colour, assets, FONT_OPEN_SANS_REGULAR);
    }

    private static void setFont(TextView view, String colour, AssetManager assets, String font) {
        view.setTypeface(Typeface.createFromAsset(assets, font));
        view.setTextColor(Color.parseColor("#" + colour));
    }
}
