/*
 * Drives WXEntryActivity with answers built the way WeChat sends them. Each answer is written into
 * a bundle, passed through the SDK's message channel, and the intent that channel starts is caught
 * and used to create the activity. weChatOnThePhone makes WeChat look installed and installs a
 * WeChat API object in WeChatUtils. signInAnswer delivers a sign-in code, which the guide-screen
 * test runs against the cloud server to bind WeChat. The second test checks a cancelled share, a
 * successful share, and a login answer handed to UserManager's pending callback.
 */
package gz.calrovia.lsecg.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.wechat.WeChatLoginCallback;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calrovia.component.usermanager.wechat.WeChatUtils;
import com.calrovia.stub.cloud.CloudServer;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicTestCloud;
import gz.calrovia.lsecg.logic.share.manager.ShareManager;
import gz.calrovia.lsecg.ui.activity.mine.WXGuideActivity;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/**
 * J101: WeChat's answers to a share and to a login request, delivered to WXEntryActivity the way
 * WeChat sends them (the SDK's message channel), handled by the SDK's handleIntent; J55: binding
 * WeChat from its guide screen.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WXEntryActivityTest {

    /**
     * WeChat on the phone, as the SDK finds it. The app's API object checks WeChat's signing
     * certificate, which cannot be had here; it is made as the app makes it, without that check.
     */
    public static void weChatOnThePhone() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The package is installed with an empty signature array, so it carries no certificate.
        weChat.signatures = new Signature[0];
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // The meta-data key holds the SDK's own Build.SDK_INT, so the open-SDK version the SDK
        // reads for WeChat matches its own.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // The third argument, false, turns off the SDK's signature check, which could not pass
        // with the empty signatures above.
        IWXAPI api = WXAPIFactory.createWXAPI(app, WeChatUtils.getAppId(app), false);
        api.registerApp(WeChatUtils.getAppId(app));
        // The object goes into WeChatUtils' static wxApi field, so the app's WeChat calls go
        // through it.
        ReflectionHelpers.setStaticField(WeChatUtils.class, "wxApi", api);
    }

    /** WeChat's answer to a sign-in request: the code its sign-in service gave for this user. */
    public static void signInAnswer(String code) {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = code;
        auth.state = "wechat_sdk_demo_app";
        // Earlier started activities are cleared, so fromWeChat's getNextStartedActivity returns
        // this answer's intent and not one left over from the button click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Only create runs, because the activity handles the answer while it is being created.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(auth)).create();
    }

    /** The intent WeChat starts the app's WXEntryActivity with, for this answer. */
    private static Intent fromWeChat(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The response writes its fields into the bundle, which is how the SDK carries an answer
        // across the channel.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The target class name is built from the app's package, so the message goes to the app's
        // own WXEntryActivity.
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.content = "weixin://sendresp?appid=wx";
        args.bundle = bundle;
        // send reports whether it started the target; Robolectric records that start instead of
        // running it, and the recorded intent is taken from its queue.
        assertTrue(MMessageActV2.send(app, args));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bindingWeChatFromTheGuideScreenBindsTheAccountOnTheServer() throws Exception {
        // start also points the app's domain settings at the cloud server.
        CloudServer cloud = LogicTestCloud.start();
        // A QQ login with a new open id makes a fresh account; its token is kept for the server
        // query at the end.
        String token = LogicTestCloud.login("qq-wx-guide").getAccessToken();
        weChatOnThePhone();
        WXGuideActivity guide = Robolectric.buildActivity(WXGuideActivity.class).setup().get();

        // a code WeChat's sign-in service does not know is refused with its message
        guide.findViewById(R.id.go_next_btn).performClick();
        // The server refuses an unknown code, so the test waits until the refusal's message shows
        // as the latest toast.
        signInAnswer("0317unknown");
        LogicTestCloud.waitFor(() -> "invalid code".equals(ShadowToast.getTextOfLatestToast()));

        guide.findViewById(R.id.go_next_btn).performClick();
        // This time the code comes from the cloud's own WeChat sign-in for a new WeChat user, so
        // the bind succeeds.
        signInAnswer(cloud.weChatSignIn("wx-user-guide"));
        LogicTestCloud.waitFor(() -> guide.getString(R.string.bind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserManager.getInstance().getLoginUser().getWechat());
        // The server is asked directly with the QQ token, so the binding is checked where it was
        // stored and not only in the app's copy.
        JSONObject bindings = LogicTestCloud.operatorPost("/user_service/myThirdpartyBindings?accessToken=" + token, new JSONObject());
        assertTrue(bindings.getJSONObject("data").getBoolean("wechatServiceNoBinding"));
    }

    @Test
    public void shareResultAndLoginCode() throws Exception {
        ShareManager.setTransaction("1797523200000_USER");
        SendMessageToWX.Resp failed = new SendMessageToWX.Resp();
        // After a cancelled share the activity still finishes, but the pending transaction stays
        // set.
        failed.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(failed)).create().get();
        assertTrue(entry.isFinishing());
        assertEquals("1797523200000_USER", ShareManager.getTransaction());

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        // A successful answer with the same transaction clears the pending one and shows the
        // success toast.
        shared.transaction = "1797523200000_USER";
        entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(shared)).create().get();
        assertTrue(entry.isFinishing());
        assertNull(ShareManager.getTransaction());
        assertEquals(entry.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

        // the login request UserManager made waits for WeChat's answer (set as weChatLogin does
        // when WeChat is on the phone)
        final Intent[] result = new Intent[1];
        Field pending = UserManager.class.getDeclaredField("wechatLoginCallback");
        pending.setAccessible(true);
        // The callback only keeps the intent it is handed, so the assertions below can read its
        // extras.
        pending.set(UserManager.getInstance(), new WeChatLoginCallback() {
            @Override
            public void onResult(Intent intent) {
                result[0] = intent;
            }
        });
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "0317ab2c3d4e5f";
        auth.state = "wechat_sdk_demo_app";
        entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(auth)).create().get();
        assertTrue(entry.isFinishing());
        assertNotNull(result[0]);
        // -99 is used as the default so that a missing errCode extra fails the check instead of
        // reading as ERR_OK's 0.
        assertEquals(BaseResp.ErrCode.ERR_OK, result[0].getIntExtra("errCode", -99));
        // With 0 as the default, a missing type extra cannot pass; 1 is the type the sign-in
        // answer carries.
        assertEquals(1, result[0].getIntExtra("type", 0));
        assertEquals("0317ab2c3d4e5f", result[0].getStringExtra("code"));
    }
}
