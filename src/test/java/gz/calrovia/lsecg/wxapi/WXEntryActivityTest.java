package gz.calrovia.lsecg.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.wechat.WeChatLoginCallback;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.share.manager.ShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * J101: WeChat's answers to a share and to a login request, delivered to WXEntryActivity the way
 * WeChat sends them (the SDK's message channel), handled by the SDK's handleIntent.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** The intent WeChat starts the app's WXEntryActivity with, for this answer. */
    private static Intent fromWeChat(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.content = "weixin://sendresp?appid=wx";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void shareResultAndLoginCode() throws Exception {
        ShareManager.setTransaction("1797523200000_USER");
        SendMessageToWX.Resp failed = new SendMessageToWX.Resp();
        failed.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(failed)).create().get();
        assertTrue(entry.isFinishing());
        assertEquals("1797523200000_USER", ShareManager.getTransaction());

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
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
        assertEquals(BaseResp.ErrCode.ERR_OK, result[0].getIntExtra("errCode", -99));
        assertEquals(1, result[0].getIntExtra("type", 0));
        assertEquals("0317ab2c3d4e5f", result[0].getStringExtra("code"));
    }
}
