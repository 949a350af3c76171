/*
 * Gives null-tolerant access to app resources through a singleton that holds the application
 * context. The context is captured once, when the first getInstance call builds the singleton. If
 * AppContext has no application yet at that point, the context stays null, and getString,
 * getColor2 and getPixelSize return "" or 0. A resource id of 0 gets the same empty result.
 * setImageResourceSafe falls back to a grey placeholder when decoding the image runs out of
 * memory.
 */
package gz.calrovia.lsecg.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.util.Log;
import android.widget.ImageView;

import com.calrovia.foundation.AppContext;

public class ResourceHelper2 {
    private static ResourceHelper2 instance;
    private static Context appContext;

    private ResourceHelper2() {
        initContext();
    }

    public static ResourceHelper2 getInstance() {
        if (instance == null) {
            synchronized (ResourceHelper2.class) {
                if (instance == null) {
                    instance = new ResourceHelper2();
                }
            }
        }
        return instance;
    }

    private static void initContext() {
        Application application = AppContext.getApplication();
        if (application == null) {
            return;
        }
        if (appContext == null) {
            appContext = application.getApplicationContext();
        }
    }


    public String getString(int resid) {
        if (appContext == null || resid == 0) {
            return "";
        }
        try {
            return appContext.getString(resid);
        } catch (Resources.NotFoundException ex) {
            return "";
        }
    }

    public int getColor2(@ColorRes int color) {
        if (appContext == null || color == 0) {
            return 0;
        }
        int result;
        try {
            result = appContext.getResources().getColor(color);
        } catch (Resources.NotFoundException ex) {
            result = 0;
        }

        return result;
    }

    public int getPixelSize(int resid) {
        if (appContext == null || resid == 0) {
            return 0;
        }
        // Unlike the other getters, an unknown id here is not caught.
        return appContext.getResources().getDimensionPixelSize(resid);
    }

    public static void setImageResourceSafe(ImageView imageView, int resId) {
        if (imageView == null || resId == 0) {
            return;
        }
        try {
            imageView.setImageResource(resId);
        } catch (OutOfMemoryError e) {
            Log.i("RENKO", "ResourceUtils setImageResource e = " + e);
            imageView.setImageDrawable(createPlaceholderDrawable());
        }
    }

    public static Drawable createPlaceholderDrawable() {
        // An opaque light grey.
        return new ColorDrawable(0xffd9d9d9);
    }

}
