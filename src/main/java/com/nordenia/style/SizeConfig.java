package com.nordenia.style;

import android.util.DisplayMetrics;

public final class SizeConfig {
    private static SizeConfig instance = null;

    private int smallGap;
    private int thirdUnit;

    private SizeConfig(DisplayMetrics metrics) {
        this.metrics = metrics;
        unitSize = (int) (metrics.widthPixels * 0.135);
        gapSize = (int) (metrics.widthPixels * 0.135);

        int k = unitSize;
        sesquiUnit = 3 * k / 2;
        doubleUnit = 2 * k;
        smallGap = gapSize / 5;
        thirdUnit = k / 3;

        int width = metrics.widthPixels;
    }
    public static SizeConfig getInstance(DisplayMetrics metrics) {
        if (instance == null) {
            instance = new SizeConfig(metrics);
        }
        return instance;
    }
    private DisplayMetrics metrics;
    private int unitSize;
    private int gapSize;
    private int sesquiUnit;
    private int doubleUnit;

    public final int getDoubleUnit() {
        return doubleUnit;
    }

    public final int getSesquiUnit() {
        return sesquiUnit;
    }

    public final int getUnitSize() {
        return unitSize;
    }

    public final int getGapSize() {
        return gapSize;
    }

    public final int getSmallGap() {
        return smallGap;
    }

    public final int getThirdUnit() {
        return thirdUnit;
    }
}
