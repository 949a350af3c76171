/*
 * Stand-in for the chart library's Entry (obfuscated MPAndroidChart v1-era build that no registry
 * serves). It is a stand-in: only the members the app uses.
 */
package com.github.mikephil.charting_v1_0.data;

/** One value of a chart at an x index, with optional data attached to it. */
public class Entry {

    private final float val;
    private final int xIndex;
    private final Object data;

    public Entry(float val, int xIndex, Object data) {
        this.val = val;
        this.xIndex = xIndex;
        this.data = data;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    public Object getData() {
        return data;
    }
}
