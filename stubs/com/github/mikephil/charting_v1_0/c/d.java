/*
 * Stand-in for the chart library's highlight "d" (obfuscated MPAndroidChart v1-era build that no
 * registry serves). It is a stand-in: only the members the app uses.
 */
package com.github.mikephil.charting_v1_0.c;

/** A highlighted value: which data set, at which x index. */
public class d {

    private final int xIndex;
    private final int dataSetIndex;

    public d(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    /** Index of the highlighted data set. */
    public int a() {
        return dataSetIndex;
    }

    /** The highlighted x index. */
    public int b() {
        return xIndex;
    }
}
