package com.nordenia.style;

import android.graphics.Color;

public final class ThemeColors {

    public static int colorWhite = Color.WHITE;
    public static int colorTransparent = Color.TRANSPARENT;
    public static int colorDarkGray = -11184811;
    public static int colorTranslucentBlack = -553648128;

    public static int colorAccent = 2024450730;

    public static int colorGreen = -16711885;
    public static int colorBlack = -16777216;

    public static int colorLightGray = -3422265;
    public static int colorMediumGray = -7829368;

    public static int colorSlate = -14630704;
    public static int colorSteelBlue = -12434878;
    public static int colorGray = -8355712;
    public static int colorDarkRed = -15732736;

    public static int colorCharcoal = -13421773;
    public static int colorOrange = -31437;
    public static int colorSilver = -1644826;

}
