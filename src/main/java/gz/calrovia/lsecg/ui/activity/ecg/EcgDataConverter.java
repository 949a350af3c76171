/*
 * Converts lists of raw integer ECG samples to floats by dividing each sample by one shared,
 * mutable scale factor. It can first pass the samples through the native
 * EcgAlgorithmJni.processData step. It also formats heart rates for display.
 */
package gz.calrovia.lsecg.ui.activity.ecg;

import com.calrovia.ecgalgorithmlib.EcgAlgorithmJni;

import java.util.ArrayList;
import java.util.List;

/**
 * ECG sample conversion helpers.
 * Divide raw samples by a fixed scale factor.
 */
public class EcgDataConverter {

    /**
     * This field is public and non-final, so changing it also changes EcgPdfExporter.scaleSample,
     * which divides by this same field.
     */
    public static float scaleFactor = 1414.0f;

    public static List<Float> toMillivolts(List<Integer> rawData) {
        // Null or empty input yields null rather than an empty list, so callers must null-check
        // the result.
        if (rawData == null || rawData.isEmpty()) {
            return null;
        }

        List<Float> result = new ArrayList<>();
        for (Integer value : rawData) {
            // Integer divided by float is float division, e.g. 2828 / 1414.0 = 2.0.
            result.add(value / scaleFactor);
        }
        return result;
    }

    public static List<Float> toFilteredMillivolts(List<Integer> rawData, boolean useFilter) {
        if (rawData == null || rawData.isEmpty()) {
            return null;
        }

        List<Integer> processedData = rawData;
        if (useFilter) {
            processedData = EcgAlgorithmJni.processData(rawData);
        }

        List<Float> result = new ArrayList<>();
        for (Integer value : processedData) {
            result.add(value / scaleFactor);
        }
        return result;
    }

    /**
     * Formats a heart rate; values below 15 are shown as "--".
     */
    public static String formatHeartRate(int heartRate) {
        if (heartRate < 15) {
            return "--";
        }

        return String.valueOf(heartRate);
    }
}
