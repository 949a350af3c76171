/*
 * Stand-in for the QQ Connect SDK's AuthActivity (the SDK is not served by the registries
 * reachable here). It is a stand-in: QQ never hands a login back here, so it just closes. The app
 * declares it in its manifest with the "QQ_APP" meta-data that QqHelper reads.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

/** The screen QQ returns to after a login or share. */
public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
