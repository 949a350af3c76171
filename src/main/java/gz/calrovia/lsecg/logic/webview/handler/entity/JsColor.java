/*
 * Keeps a page's colour exactly as the page sent it and turns it into an Android ARGB int,
 * bringing each part into range only at conversion.
 */
package gz.calrovia.lsecg.logic.webview.handler.entity;

import android.graphics.Color;

/**
 * A colour from a page: red, green and blue 0-255, alpha 0-1 (1 when not given), as in CSS rgba().
 */
public class JsColor {
    private int red;
    private int green;
    private int blue;
    private float alpha = 1f;

    public int toColor() {
        // Alpha is clamped to 0-1 and then scaled to 0-255, so 0.5 gives round(127.5) = 128, 1.4
        // gives 255 and -0.2 gives 0.
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, clamp(red), clamp(green), clamp(blue));
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
