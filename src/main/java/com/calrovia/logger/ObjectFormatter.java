/*
 * Turns objects given to the logger into text in two ways. toPlainString uses toString, except for
 * arrays, whose own toString shows only type and hash. toDetailString keeps the text of simple
 * values, collections, maps and arrays, prints a stack trace for throwables, lists the keys of a
 * Bundle, and for any other object lists its fields by reflection. Both paths share arrayToString.
 */
package com.calrovia.logger;

import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Turns logged objects into text: plain (toString) or detailed (the fields of a bean).
 */
final class ObjectFormatter {

    private ObjectFormatter() {
    }

    static String toPlainString(Object o) {
        if (o == null) {
            return "null";
        }
        if (o.getClass().isArray()) {
            return arrayToString(o);
        }
        return String.valueOf(o);
    }

    static String toDetailString(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof CharSequence || o instanceof Number || o instanceof Boolean
                || o instanceof Character || o instanceof Enum || o instanceof Throwable) {
            // A throwable is shown with its full stack trace rather than only its message.
            return o instanceof Throwable ? android.util.Log.getStackTraceString((Throwable) o) : o.toString();
        }
        if (o.getClass().isArray()) {
            return arrayToString(o);
        }
        if (o instanceof Collection || o instanceof Map) {
            return o.toString();
        }
        if (o instanceof Bundle) {
            Bundle b = (Bundle) o;
            StringBuilder sb = new StringBuilder("Bundle{");
            for (String key : b.keySet()) {
                // Every pair is followed by ", ", so two keys give e.g. "Bundle{a=1, b=2, }".
                sb.append(key).append('=').append(b.get(key)).append(", ");
            }
            return sb.append('}').toString();
        }
        StringBuilder sb = new StringBuilder(o.getClass().getSimpleName()).append('{');
        Class<?> c = o.getClass();
        boolean first = true;
        // Walks up from the object's own class through each superclass until Object, so inherited
        // fields are listed after the class's own fields.
        while (c != null && c != Object.class) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields are not part of the object, and synthetic fields are generated by
                // the compiler, so both are skipped.
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    // Field values use the plain format, so a nested bean shows its own toString
                    // rather than its fields.
                    sb.append(first ? "" : ", ").append(f.getName()).append('=').append(toPlainString(f.get(o)));
                    first = false;
                } catch (Exception e) {
                    // an inaccessible field is left out
                }
            }
            c = c.getSuperclass();
        }
        return sb.append('}').toString();
    }

    private static String arrayToString(Object array) {
        // deepToString prints the contents of nested arrays too.
        if (array instanceof Object[]) return Arrays.deepToString((Object[]) array);
        if (array instanceof byte[]) return Arrays.toString((byte[]) array);
        if (array instanceof int[]) return Arrays.toString((int[]) array);
        if (array instanceof long[]) return Arrays.toString((long[]) array);
        if (array instanceof short[]) return Arrays.toString((short[]) array);
        if (array instanceof char[]) return Arrays.toString((char[]) array);
        if (array instanceof float[]) return Arrays.toString((float[]) array);
        if (array instanceof double[]) return Arrays.toString((double[]) array);
        // boolean[] is the only primitive array type left after the checks above.
        return Arrays.toString((boolean[]) array);
    }
}
