/*
 * Static lookups of strings, colours and drawables through the app-wide AppContext context, with a
 * locale check before string lookups.
 */
package gz.calrovia.lsecg.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;

import com.calrovia.foundation.AppContext;

import gz.calrovia.lsecg.application.AppLocaleUtil;

public class ResourceHelper {
    public static String getStringRes(@StringRes int resId){
        Context context = AppContext.getContext();
        // Locale objects are compared by reference. When they differ, wrapContext is called before
        // the lookup, and the string is then read from the same AppContext context.
        if(context.getResources().getConfiguration().locale != AppLocaleUtil.getDefaultLocale())
        {
            AppLocaleUtil.wrapContext(context);
        }
        return context.getResources().getString(resId);
    }

    @ColorInt
    public static int getColorRes(@ColorRes int colorRes){
        return AppContext.getContext().getResources().getColor(colorRes);
    }

    public static Drawable getDrawableRes(int colorResId){
        return AppContext.getContext().getResources().getDrawable(colorResId);
    }
}
