/*
 * Stand-in for the chart library's x-axis value holder "o" (obfuscated MPAndroidChart v1-era build
 * that no registry serves). It is a stand-in: only the members the app uses.
 */
package com.github.mikephil.charting_v1_0.data;

/** The label of one x index, e.g. a time such as "08:30". */
public class o {

    private final String label;

    public o(String label) {
        this.label = label;
    }

    /** The label text. */
    public String a() {
        return label;
    }
}
