/*
 * Stand-in for the chart library's data set "f" (obfuscated MPAndroidChart v1-era build that no
 * registry serves). It is a stand-in: only the members the app uses.
 */
package com.github.mikephil.charting_v1_0.d.b;

import com.github.mikephil.charting_v1_0.data.Entry;

import java.util.ArrayList;
import java.util.List;

/** The entries of one line or bar series. */
public class f {

    private final List<Entry> entries;

    public f(List<Entry> entries) {
        this.entries = new ArrayList<>(entries);
    }

    /** The entry at the given x index, or null when the series has none there. */
    public Entry c(int xIndex) {
        for (Entry entry : entries) {
            if (entry.getXIndex() == xIndex) {
                return entry;
            }
        }
        return null;
    }
}
