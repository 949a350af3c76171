/*
 * Reads typed values from an Intent's extras. An LsBundle stored under the "action_data" extra
 * takes priority, and the key is then read from it. Otherwise the plain extra of the same key is
 * converted from its text form. A null intent or missing extras gives the default, or null for the
 * Serializable and Parcelable readers.
 */
package com.calrovia.jumpaction.extras;

import android.content.Intent;
import android.os.Parcelable;

import com.calrovia.jumpaction.bean.LsBundle;

import java.io.Serializable;

public class IntentExtras {
    private static Parcelable getActionData(Intent intent) {
        return intent.getExtras().getParcelable("action_data");
    }

    public static int getInt2(String key, Intent intent, int defaultValue) {
        int value = defaultValue;
        if(intent == null)return value;
        if(intent.getExtras() == null)return value;

        // When action_data is an LsBundle, only that bundle is consulted, even if a plain extra
        // with the same key exists.
        Parcelable ac = getActionData(intent);
        if(ac != null && ac instanceof LsBundle) {
             value = ((LsBundle)ac).getInt(key,defaultValue);
        }else {
            Object o = intent.getExtras().get(key);
            if(o != null){
                try {
                    // Works on the extra's text form: a String "42" or a Long 42 both give 42,
                    // while "4.2" or "abc" throw and the default is kept.
                    value = Integer.parseInt(o.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return value;
    }

    public static String getString2(String key, Intent intent, String defaultValue) {
        String value = defaultValue;
        if(intent == null)return value;
        if(intent.getExtras() == null)return value;

        Parcelable ac = getActionData(intent);
        if(ac != null && ac instanceof LsBundle) {
            value = ((LsBundle)ac).getString(key,defaultValue);
        }else{
            Object o = intent.getExtras().get(key);
            if(o != null){
                try {
                    value = o.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public static Serializable getSerializable(String key, Intent intent) {
        if(intent == null)return null;
        if(intent.getExtras() == null)return null;

        // Unlike the int, String and boolean readers, this one never looks inside the action_data
        // bundle.
        return intent.getSerializableExtra(key);
    }

    public static Parcelable getParcelable2(String key, Intent intent) {
        if(intent == null)return null;
        if(intent.getExtras() == null)return null;

        return intent.getParcelableExtra(key);
    }

    public static boolean getBoolean2(String key,Intent intent,boolean defaultValue){
        boolean value = defaultValue;
        if(intent == null)return value;
        if(intent.getExtras() == null)return value;
        Parcelable ac = getActionData(intent);
        if (ac != null && ac instanceof LsBundle) {
            value = ((LsBundle)ac).getBoolean(key,defaultValue);
        }else {
            Object o = intent.getExtras().get(key);
            if (o != null) {
                try {
                    // parseBoolean never throws: any text other than "true" (ignoring case), such
                    // as "1" or "yes", gives false rather than the default.
                    value = Boolean.parseBoolean(o.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
}
