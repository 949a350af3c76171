/*
 * Logs a QQ user in through UserManager, then uses ShareManager three ways. getShareUrl must
 * return a page URL under the cloud's /share/ path and echo the requested target. saveViewBitmap
 * must write a non-empty .jpg. shareBitmap to a WeChat friend must show the not-installed toast.
 * DomainConfig is pointed at the cloud before UserManager.init, and each callback result is
 * awaited by the file's own waitFor, which pumps the main looper.
 */
package gz.calrovia.lsecg.logic.share.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.calrovia.commonlogic.config.DomainConfig;
import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.net.callback.LoginCallback;
import com.calrovia.stub.cloud.CloudServer;
import com.tencent.tauth.Tencent;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicTestCloud;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.utils.DatePatterns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;


/**
 * J100: a share recorded on the server (the cloud stand-in) gives the address of its page; the
 * share picture is written to the share folder; WeChat sharing answers that WeChat is missing.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ShareManagerTest {
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        // the shared stand-in, so a session another test left is still known there
        cloud = LogicTestCloud.start();
    }

    @Test
    public void shareUrlFromServerAndShareImage() throws Exception {
        // These three fields are set before UserManager.init, so the account component is made
        // with the cloud as its server.
        DomainConfig.domain = cloud.getDomain();
        DomainConfig.domainUrl = "https://" + cloud.getDomain();
        DomainConfig.customDomain = true;
        // as CalroviaApplication's start does with the server it is set to
        UserManager.init(null, ServerConfig.getEnvironment());
        // The token comes from Tencent.signIn for the same open id, so the cloud accepts it. The
        // empty LoginCallback leaves the outcome to the wait on getLoginUser below.
        UserManager.getInstance().qqAccountLogin("qq-open-share", Tencent.signIn("qq-open-share"), 0, new LoginCallback() {
        });
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return UserManager.getInstance().getLoginUser() != null;
            }
        });

        ShareManager shares = LogicServices.getInstance().getShareManager();
        final String[] url = new String[1];
        final int[] target = new int[1];
        // The transaction is the current date in the app's date pattern, followed by an underscore
        // and a fixed number.
        String transaction = new SimpleDateFormat(DatePatterns.getDatePattern()).format(new Date()) + "_1797523200000";
        // StepShare(8012) is the step payload the share carries. The listener records the URL and
        // the target, and throws on failure so a refused share fails the test.
        shares.getShareUrl(ShareManager.SHARE_MODULE_STEP, transaction, new StepShare(8012), ShareManager.TYPE_SHARE_TO_WECHAT_FRIEND,
                new ShareResultListener() {
                    @Override
                    public void onSuccess(String shareUrl, int to) {
                        url[0] = shareUrl;
                        target[0] = to;
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        throw new AssertionError(code + " " + msg);
                    }
                });
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return url[0] != null;
            }
        });
        assertEquals(ShareManager.TYPE_SHARE_TO_WECHAT_FRIEND, target[0]);
        assertTrue(url[0], url[0].startsWith("https://" + cloud.getDomain() + "/share/"));

        Bitmap picture = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        String path = shares.saveViewBitmap(picture);
        assertTrue(path, new File(path).isFile() && new File(path).length() > 0);
        assertTrue(path.endsWith(".jpg"));

        // A set-up activity is needed so shareBitmap has a context for its toast; null is passed
        // for the last argument.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareManager.shareBitmap(activity, ShareManager.TYPE_SHARE_TO_WECHAT_FRIEND, picture, null);
        assertEquals(activity.getString(R.string.share_wechat_not_installed), ShadowToast.getTextOfLatestToast());
    }

    /** The step data a step share carries. */
    public static class StepShare {
        public final int step;

        StepShare(int step) {
            this.step = step;
        }
    }

    private interface Condition {
        boolean met();
    }

    /**
     * Polls every 20 ms and idles the main looper each time so posted callbacks run. After 10000
     * ms it stops, and the final assertTrue fails the test if the condition still does not hold.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.met());
    }
}
