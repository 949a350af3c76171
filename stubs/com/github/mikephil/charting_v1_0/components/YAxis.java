/*
 * Stand-in for the chart library's YAxis (obfuscated MPAndroidChart v1-era build that no registry
 * serves). It is a stand-in: the app only names the type, in its value formatter.
 */
package com.github.mikephil.charting_v1_0.components;

/** The value axis of a chart; handed to value formatters. */
public class YAxis {
}
