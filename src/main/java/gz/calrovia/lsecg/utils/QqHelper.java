/*
 * Wraps the Tencent QQ SDK for login, link and image sharing, and logout, behind a lazily created
 * singleton. The constructor reads the QQ_APP meta-data declared on AuthActivity, strips "tencent"
 * to get the app id, and creates the SDK instance with it. login stores the caller's Handler. The
 * inner LoginListener later saves the token, expiry and open id into PreferenceHelper and posts
 * message 0, or -1 on cancel, to that Handler. For the listener to be called, the activity must
 * pass its results to onActivityResult. logout clears the same preference keys.
 */
package gz.calrovia.lsecg.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.calrovia.foundation.AppContext;
import com.calrovia.utils.PreferenceHelper;
import com.tencent.tauth.AuthActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.common.LSConstant;
import gz.calrovia.lsecg.common.init.CommonInitializer;

import org.json.JSONObject;

public class QqHelper {

    private static final String TAG = "w";

    public static String shareTitle;

    public static String shareSummary;

    public static String shareTargetUrl;

    public static String shareImageUrl;

    private static QqHelper instance;
    /**
     * Replaced in the constructor by the value read from the manifest meta-data.
     */
    private static String appId = "YOUR_QQ_APP_ID";

    public LoginListener loginListener;

    private Tencent tencent;

    private Handler handler;

    private QqHelper() {
        // Without the application object nothing is set up, so tencent and loginListener stay null
        // and the methods that need them return without acting.
        if(CalroviaApplication.getInstance() == null){
            return;
        }
        ActivityInfo ai = null;
        try {
            ComponentName cn = new ComponentName(CalroviaApplication.getInstance(), AuthActivity.class);
            ai = CalroviaApplication.getInstance().getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        appId = ai.metaData.getString("QQ_APP");
        // Example: meta-data "tencent12345" yields the app id "12345".
        appId = appId.replace("tencent", "");
        try {
            tencent = Tencent.createInstance(appId, AppContext.getApplication());
        } catch (Exception e) {
            // A failure here leaves tencent null; the exception goes to the common handler instead
            // of out of the constructor.
            CommonInitializer.getInstance().handleException(e);
        }
        loginListener = new LoginListener();
    }

    public static QqHelper getInstance() {
        if (instance == null) {
            synchronized (QqHelper.class) {
                if (instance == null) {
                    instance = new QqHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the package manager for the QQ package; a NameNotFoundException means it is not
     * installed.
     */
    public boolean isQqInstalled() {
        try {
            AppContext.getApplication().getPackageManager().getApplicationInfo("com.tencent.mobileqq", PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 通过Q分享链接
     */
    public void shareWebToQq(Activity activity, String title, String summary, String targetUrl, String imageUrl, boolean isLocal, IUiListener listener) {
        Bundle params = new Bundle();
        // Parameters are filled only when both the activity and the SDK instance exist; null text
        // fields are sent as empty strings.
        if (activity == null || tencent == null) {
            return;
        }
        if (title == null) {
            title = "";
        }
        if (summary == null) {
            summary = "";
        }
        if (targetUrl == null) {
            targetUrl = "";
        }
        // req_type 1 is used here for the link share, and 5 in shareImageToQq for the image-only
        // share.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        // isLocal decides whether imageUrl is sent as a local file path under imageLocalUrl or as
        // a remote address under imageUrl.
        if (isLocal) {
            params.putString("imageLocalUrl", imageUrl);
        } else {
            params.putString("imageUrl", imageUrl);
        }

        tencent.shareToQQ(activity, params, listener);
    }

    /**
     * 分享图片
     */
    public void shareImageToQq(Activity activity, String localUrl, IUiListener listener) {
        // Needs a non-empty local image path, which is sent under imageLocalUrl.
        if (activity == null || TextUtils.isEmpty(localUrl)) {
            return;
        }
        if (tencent == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", localUrl);
        tencent.shareToQQ(activity, params, listener);
    }

    /**
     * 登出
     */
    public void logout(Context context) {
        // SDK logout runs only when there is a context and an SDK instance, but the stored token,
        // expiry, open id and name are cleared and the binding time reset to 0 in every case.
        if (context != null) {
            if (tencent != null) {
                tencent.logout(context);
            }
        }
        PreferenceHelper.put(context, LSConstant.getQqAccessTokenKey(), "");
        PreferenceHelper.put(context, LSConstant.getQqExpiresInKey(), "");
        PreferenceHelper.put(context, LSConstant.getQqOpenIdKey(), "");
        PreferenceHelper.put(context, LSConstant.getQqBindingTimeKey(), 0L);
        PreferenceHelper.put(context, LSConstant.getQqNameKey(), "");
    }


    /**
     * Handles results for login(); it reads handler from the enclosing helper, so login must have
     * stored one before the SDK calls back.
     */
    private class LoginListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (CalroviaApplication.getInstance() == null) {
                return;
            }
            if (handler == null || response == null) {
                return;
            }
            if (tencent == null) {
                return;
            }
            // The SDK response is cast to JSONObject; a missing field makes getString throw, which
            // is caught and logged, so nothing is posted.
            JSONObject jo = (JSONObject) response;
            Log.i("AAA", "=======qq Login====111==");
            try {
                String access_token = jo.getString("access_token");
                String expires_in = jo.getString("expires_in");
                String open_id = jo.getString("openid");

                // The values are saved before the emptiness check, so empty strings are stored
                // too.
                PreferenceHelper.put(CalroviaApplication.getInstance(), LSConstant.getQqAccessTokenKey(), access_token);
                PreferenceHelper.put(CalroviaApplication.getInstance(), LSConstant.getQqExpiresInKey(), expires_in);
                PreferenceHelper.put(CalroviaApplication.getInstance(), LSConstant.getQqOpenIdKey(), open_id);

                // The SDK session is set and message 0 sent only when token, expiry and open id
                // are all non-empty.
                if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in)
                        && !TextUtils.isEmpty(open_id)) {
                    tencent.setAccessToken(access_token, expires_in);
                    tencent.setOpenId(open_id);
                    handler.obtainMessage(0).sendToTarget();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(UiError e) {
            if (CalroviaApplication.getInstance() == null) {
                return;
            }
            // An error only shows a toast and posts nothing, so the caller's handler gets no
            // message.
            ToastUtils.showToast(CalroviaApplication.getInstance().getResources().getString(R.string.qq_sdk_error_text));
        }

        @Override
        public void onCancel() {
            if (handler != null) {
                // A cancel posts -1 with the localized text as the message object.
                handler.obtainMessage(-1, CalroviaApplication.getInstance().getString(R.string.qq_login_canceled)).sendToTarget();
            }
        }
    }

    /**
     * Starts a QQ login from the activity; the handler gets message 0 once the token and open id are
     * saved, or -1 with the text when the user cancels.
     */
    public void login(Activity activity, Handler handler) {
        this.handler = handler;
        if (tencent != null) {
            tencent.login(activity, "all", loginListener);
        }
    }

    /**
     * Forwards the activity result to the SDK, which then calls loginListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginListener != null && tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }
}
