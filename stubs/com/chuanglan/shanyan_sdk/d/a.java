/*
 * Stand-in for the one-key carrier login SDK's auth-page settings "a" and their builder "a_2"
 * (obfuscated; no registry serves the SDK). It is a stand-in: only the members the app uses.
 */
package com.chuanglan.shanyan_sdk.d;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.c.g;

import java.util.ArrayList;
import java.util.List;

/** How the auth page looks: texts, images, sizes and the app's own views on it. */
public class a {

    final String navTitle;
    final String loginButtonText;
    final Drawable logo;
    final Drawable navBackIcon;
    final Drawable loginButtonBackground;
    /** The page's sizes and offsets in dp, as set by the builder's int setters a to f. */
    final int[] sizes;
    final List<View> customViews;
    final List<g> customViewListeners;

    a(a_2 builder) {
        navTitle = builder.navTitle;
        loginButtonText = builder.loginButtonText;
        logo = builder.logo;
        navBackIcon = builder.navBackIcon;
        loginButtonBackground = builder.loginButtonBackground;
        sizes = builder.sizes.clone();
        customViews = new ArrayList<>(builder.customViews);
        customViewListeners = new ArrayList<>(builder.customViewListeners);
    }

    /** Builds the settings. */
    public static class a_2 {
        private String navTitle;
        private String loginButtonText;
        private Drawable logo;
        private Drawable navBackIcon;
        private Drawable loginButtonBackground;
        private final int[] sizes = new int[6];
        private final List<View> customViews = new ArrayList<>();
        private final List<g> customViewListeners = new ArrayList<>();

        /** The title in the page's bar. */
        public a_2 a(String navTitle) {
            this.navTitle = navTitle;
            return this;
        }

        /** The back icon in the page's bar. */
        public a_2 a(Drawable navBackIcon) {
            this.navBackIcon = navBackIcon;
            return this;
        }

        public a_2 a(int dp) {
            sizes[0] = dp;
            return this;
        }

        /** Adds a view of the app's to the page; listener (may be null) is told of taps on it. */
        public a_2 a(View view, boolean finishOnClick, boolean clickable, g listener) {
            customViews.add(view);
            customViewListeners.add(listener);
            return this;
        }

        /** The text of the login button. */
        public a_2 b(String loginButtonText) {
            this.loginButtonText = loginButtonText;
            return this;
        }

        /** The logo image. */
        public a_2 b(Drawable logo) {
            this.logo = logo;
            return this;
        }

        public a_2 b(int dp) {
            sizes[1] = dp;
            return this;
        }

        public a_2 c(int dp) {
            sizes[2] = dp;
            return this;
        }

        /** The login button's background. */
        public a_2 c(Drawable background) {
            this.loginButtonBackground = background;
            return this;
        }

        public a_2 d(int dp) {
            sizes[3] = dp;
            return this;
        }

        public a_2 e(int dp) {
            sizes[4] = dp;
            return this;
        }

        public a_2 f(int dp) {
            sizes[5] = dp;
            return this;
        }

        /** The settings built. */
        public a a() {
            return new a(this);
        }
    }
}
