/*
 * Stand-in for the one-key carrier login SDK's click listener "g" (obfuscated; no registry serves
 * the SDK). It is a stand-in: only the member the app implements.
 */
package com.chuanglan.shanyan_sdk.c;

import android.content.Context;
import android.view.View;

/** Told when a custom view on the auth page is tapped. */
public interface g {
    void onClick(Context context, View view);
}
