/*
 * Stand-in for the chart library's axis value formatter "g" (obfuscated MPAndroidChart v1-era
 * build that no registry serves). It is a stand-in: only the member the app implements.
 */
package com.github.mikephil.charting_v1_0.b;

import com.github.mikephil.charting_v1_0.components.YAxis;

/** Turns an axis value into its label. */
public interface g {
    String a(float value, YAxis yAxis);
}
