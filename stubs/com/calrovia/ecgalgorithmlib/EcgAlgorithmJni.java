/*
 * Stand-in for the native ECG algorithm library (a JNI library that can't be had here). It is a
 * stand-in written in Java: it filters the band's samples for display, with the members the app
 * calls.
 */
package com.calrovia.ecgalgorithmlib;

import java.util.ArrayList;
import java.util.List;

/**
 * Cleans the band's ECG samples (250 per second): the slow baseline wander is taken out by
 * subtracting a 0.6 s centred moving average (a high-pass of about 0.7 Hz), then a 5-sample
 * moving average smooths the trace (a low-pass whose zeros at 50 Hz and 100 Hz also remove mains
 * hum). Both windows are centred, so the waves keep their place in time.
 */
public final class EcgAlgorithmJni {

    /** 0.6 s at 250 samples per second, odd so the window is centred. */
    private static final int BASELINE_WINDOW = 151;
    /** 20 ms at 250 samples per second: one period of 50 Hz. */
    private static final int SMOOTH_WINDOW = 5;

    private EcgAlgorithmJni() {
    }

    /** Gets the library ready; this Java version has nothing to load. */
    public static void init() {
    }

    /** The algorithm's version; filtered data cached by an older version is not reused. */
    public static String getVersion() {
        return "java-1.0";
    }

    /** The samples with the baseline removed and smoothed; empty for null. */
    public static List<Integer> filter(List<Integer> samples) {
        List<Integer> out = new ArrayList<>();
        if (samples == null || samples.isEmpty()) {
            return out;
        }
        double[] x = new double[samples.size()];
        for (int i = 0; i < x.length; i++) {
            x[i] = samples.get(i);
        }
        double[] baseline = movingAverage(x, BASELINE_WINDOW);
        for (int i = 0; i < x.length; i++) {
            x[i] -= baseline[i];
        }
        double[] smooth = movingAverage(x, SMOOTH_WINDOW);
        for (double v : smooth) {
            out.add((int) Math.round(v));
        }
        return out;
    }

    /** The samples as shown with the filter on: the same cleaning as {@link #filter(List)}. */
    public static List<Integer> processData(List<Integer> samples) {
        return filter(samples);
    }

    /** Centred moving average; near the ends the window shrinks to the samples there are. */
    private static double[] movingAverage(double[] x, int window) {
        int half = window / 2;
        double[] prefix = new double[x.length + 1];
        for (int i = 0; i < x.length; i++) {
            prefix[i + 1] = prefix[i] + x[i];
        }
        double[] out = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            int lo = Math.max(0, i - half);
            int hi = Math.min(x.length - 1, i + half);
            out[i] = (prefix[hi + 1] - prefix[lo]) / (hi - lo + 1);
        }
        return out;
    }
}
