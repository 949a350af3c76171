/*
 * Stand-in for the chart library's MarkerView (an obfuscated, renamed MPAndroidChart v1-era build
 * that no registry serves). It is a stand-in: only the members the app's markers use.
 */
package com.github.mikephil.charting_v1_0.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting_v1_0.c.d;
import com.github.mikephil.charting_v1_0.data.Entry;
import com.github.mikephil.charting_v1_0.f.f;

/**
 * A view drawn over the chart at a highlighted value. Subclasses fill their labels in
 * {@link #a(Entry, d)} and say where the marker sits relative to the touched point.
 */
public abstract class MarkerView extends RelativeLayout {

    /** Uses the context given to {@link f#b(Context)} when the chart library was set up. */
    public MarkerView() {
        super(f.context());
    }

    /** Refreshes the marker's content for the highlighted entry. */
    public abstract void a(Entry e, d highlight);

    /** Refreshes the content with the highlights of every data set at the entry's x index. */
    public abstract void a(Entry e, d highlight, d[] highlights);

    /** Horizontal offset in px from the touched point to the marker's left edge. */
    public abstract int b(float posX);

    /** Vertical position in px of the marker for a touched point at posY. */
    protected abstract float a(float posY);

    /** An offset given in dp, in px. */
    public abstract int c(float offsetDp);

    /** Draws the marker with its top left corner at (posX + offsetX, posY + offsetY). */
    public void a(Canvas canvas, float posX, float posY, float offsetX, float offsetY) {
        if (getWidth() == 0 || isLayoutRequested()) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            measure(unspecified, unspecified);
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
        int saved = canvas.save();
        canvas.translate(posX + offsetX, posY + offsetY);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
