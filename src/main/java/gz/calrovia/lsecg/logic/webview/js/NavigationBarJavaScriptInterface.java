/*
 * Lets the page drive the native navigation bar: close the screen, set the title, show a menu, set
 * the right-hand button and show a toast. Bridge calls arrive off the UI thread, so each change is
 * posted to the web view or run on the UI thread before it reaches the delegate. The latest menu
 * and button requests are kept in mMenuItems and mBarButtonInfo. The native onMenuClick and
 * onRightTextClick read them to call the page's named callback function, and a tap before the
 * matching request has arrived does nothing.
 */
package gz.calrovia.lsecg.logic.webview.js;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import gz.calrovia.lsecg.logic.webview.base.BaseLSJavascriptInterface;
import gz.calrovia.lsecg.logic.webview.delegate.ITitleJavaScriptInterDelegate;
import gz.calrovia.lsecg.ui.view.webview.LSWebView;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationBarJavaScriptInterface extends BaseLSJavascriptInterface<ITitleJavaScriptInterDelegate> {


    private MenuItems mMenuItems;

    private BarButtonInfo mBarButtonInfo;

    public NavigationBarJavaScriptInterface(Context context, LSWebView webView) {
        super(context, webView);
    }

    /**
     * 退出当前页面
     */
    @JavascriptInterface
    public void popViewController() {
        // Only an Activity context is finished; with any other context the call does nothing.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        });
    }

    /**
     * 设置标题
     */
    @JavascriptInterface
    public void setNavigationBarTitle(final String title) {
        // Without a delegate the title is dropped.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mDelegate != null) {
                    mDelegate.onJsTitleTextChange(title);
                }
            }
        });

    }

    /**
     * 右上角显示菜单
     */
    @JavascriptInterface
    public void showNavigationBarMenu(final String menuJSON) {
        writeLogToFile("webview  showNavigationBarMenu:" + menuJSON);
        try {
            // Malformed JSON throws here and is swallowed, leaving the previous menu in place.
            // Missing fields become empty strings through optString, and a missing menuItems array
            // gives an empty list.
            JSONObject object = new JSONObject(menuJSON);
            JSONArray menuItems = object.optJSONArray("menuItems");
            String callbackFunctionName = object.optString("callbackFunctionName");
            // From here the field is already replaced. If an entry is not an object, getJSONObject
            // throws and the menu is left with no list or callback name, so onMenuClick then calls
            // nothing.
            mMenuItems = new MenuItems();
            ArrayList<MenuItem> menuItemList = new ArrayList<>();
            if (menuItems != null) {
                for (int i = 0; i < menuItems.length(); i++) {
                    JSONObject jsonObject = menuItems.getJSONObject(i);
                    MenuItem item = new MenuItem();
                    item.setTitle(jsonObject.optString("title"))
                            .setImageUrl(jsonObject.optString("imageUrl"));
                    menuItemList.add(item);
                }
            }
            mMenuItems.setMenuItems(menuItemList)
                    .setCallbackFunctionName(callbackFunctionName);


            if (mDelegate != null) {
                // The runnable reads the field when it runs, so if a later call has replaced the
                // menu by then, the delegate gets the newer one.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mDelegate.onJsShowMenuListenre(mMenuItems);
                    }
                });

            }

        } catch (Exception e) {
        }
    }

    /**
     * 设置右上角 文字按钮
     */
    @JavascriptInterface
    public void setNavigationBarButton(final String json) {
        writeLogToFile("webview  setNavigationBarButton:" + json);
        try {
            BarButtonInfo barButtonInfo = new BarButtonInfo();
            JSONObject object = new JSONObject(json);
            barButtonInfo.setButtonId(object.optString("buttonId")).setTitle(object.optString("title"))
                    .setImageUrl(object.optString("imageUrl")).setCallbackFunctionName(object.optString("callbackFunctionName"));

            // Stored before the delegate check, so right-button taps route to this request even
            // when there is no delegate.
            mBarButtonInfo = barButtonInfo;
            if (mDelegate != null && mBarButtonInfo != null) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDelegate != null && mBarButtonInfo != null) {
                            // A non-empty image URL wins and the button shows the image; the title
                            // is used only when the URL is empty or missing.
                            if (!TextUtils.isEmpty(barButtonInfo.getImageUrl())) {
                                mDelegate.onJsRightImageChange(barButtonInfo.getImageUrl());
                            } else {
                                mDelegate.onJsRightTextChange(mBarButtonInfo.getTitle());
                            }

                        }
                    }
                });

            }
        } catch (Exception e) {
        }
    }

    /**
     * Run on the UI thread, since bridge methods are called from another thread.
     */
    @JavascriptInterface
    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(text);
            }
        });
    }

    @Override
    public String getName() {
        return "navigationBarControl";
    }


    /**
     * The menu request as parsed: the page callback name and the items in the order the page
     * listed them.
     */
    public static class MenuItems {
        private String callbackFunctionName;
        private List<MenuItem> mMenuItems;

        public String getCallbackFunctionName() {
            return callbackFunctionName;
        }

        public MenuItems setCallbackFunctionName(String callbackFunctionName) {
            this.callbackFunctionName = callbackFunctionName;
            return this;
        }

        public List<MenuItem> getMenuItems() {
            return mMenuItems;
        }

        public MenuItems setMenuItems(List<MenuItem> menuItems) {
            mMenuItems = menuItems;
            return this;
        }
    }

    public static class MenuItem {
        private String title;
        private String imageUrl;

        public String getTitle() {
            return title;
        }

        public MenuItem setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public MenuItem setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }
    }


    /**
     * Called from native code on a right-button tap. With a callback name set, the page function
     * receives the button id as its only argument, e.g. ["share"], or no arguments when the id is
     * empty.
     */
    public void onRightTextClick() {
        if (mBarButtonInfo != null) {
            if (!TextUtils.isEmpty(mBarButtonInfo.getCallbackFunctionName())) {
                ArrayList<Object> paramJSON = new ArrayList<>();
                if (!TextUtils.isEmpty(mBarButtonInfo.getButtonId())) {
                    paramJSON.add(mBarButtonInfo.getButtonId());
                }
                callJsMethod(mBarButtonInfo.getCallbackFunctionName(), paramJSON);
            }
        }
    }


    /**
     * Called from native code on a menu tap; the position is the sole argument, so position 2 is
     * sent as [2]. Nothing is sent without a menu or a callback name.
     */
    public void onMenuClick(int position) {
        if (mMenuItems != null) {
            if (!TextUtils.isEmpty(mMenuItems.getCallbackFunctionName())) {
                ArrayList<Object> paramJSON = new ArrayList<>();
                paramJSON.add(position);
                callJsMethod(mMenuItems.getCallbackFunctionName(), paramJSON);
            }
        }
    }

    /**
     * Non-static, so each instance belongs to an enclosing interface. setNavigationBarButton sets
     * all four fields, with empty strings for missing keys.
     */
    public class BarButtonInfo {
       private  String imageUrl;
       private  String title;
        private String buttonId;
        private String callbackFunctionName;

        public String getImageUrl() {
            return imageUrl;
        }

        public BarButtonInfo setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public BarButtonInfo setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getButtonId() {
            return buttonId;
        }

        public BarButtonInfo setButtonId(String buttonId) {
            this.buttonId = buttonId;
            return this;
        }

        public String getCallbackFunctionName() {
            return callbackFunctionName;
        }

        public BarButtonInfo setCallbackFunctionName(String callbackFunctionName) {
            this.callbackFunctionName = callbackFunctionName;
            return this;
        }
    }
}
