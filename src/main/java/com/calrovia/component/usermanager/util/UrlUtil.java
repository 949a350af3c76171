package com.calrovia.component.usermanager.util;

import android.text.TextUtils;

/**
 * URL helpers.
 */
public class UrlUtil {

    /**
     * The key a URL names: its last path segment without query and extension, e.g.
     * "http://host/app/2.5.1.apk?x=1" gives "2.5.1". Null for an empty URL or one without a
     * segment.
     */
    public static String getUrlKey(String url) {
        if (TextUtils.isEmpty(url)) return null;
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        int slash = path.lastIndexOf('/');
        String name = path.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) name = name.substring(0, dot);
        return TextUtils.isEmpty(name) ? null : name;
    }
}
