/*
 * Stand-in for RoundedImageView under the package name the app uses (com.makeramen; the served
 * library lives in another package). It is a stand-in: a plain ImageView.
 */
package com.makeramen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The avatar image view; shows its image like any ImageView. */
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
