package gz.calrovia.lsecg.ui.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calrovia.jumpaction.action.JumpAction;
import com.calrovia.jumpaction.builder.IntentBuilder;
import com.calrovia.jumpaction.extras.IntentExtras;

import gz.calrovia.lsecg.ui.activity.base.BaseWebViewActivity;
import gz.calrovia.lsecg.utils.WebUrls;

/**
 * The in-app web page screen: shows the page at the "url" extra under the "title" extra (until
 * the page sets its own title through the JS bridge).
 */
public class WebViewActivity extends BaseWebViewActivity {
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";

    /**
     * The frequently-asked-questions page.
     */
    public static final String URL_FAQ = WebUrls.problemListPage;
    /**
     * The user agreement.
     */
    public static final String CONTRACT_URL = WebUrls.protocolPage;

    protected String url;

    public static Intent newIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_URL, url);
        return intent;
    }

    public static Intent createIntent(Context context, String title, String url) {
        return newIntent(context, title, url);
    }

    public static Intent buildIntent(Context context, String title, String url) {
        return newIntent(context, title, url);
    }

    /**
     * The same page as a jump for JumpRouter.
     */
    public static JumpAction createJumpAction(Context context, String title, String url) {
        return new IntentBuilder(WebViewActivity.class, context)
                .put(KEY_TITLE, title)
                .put(KEY_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the base class builds the bar, which shows defaultTitle.
        String title = IntentExtras.getString2(KEY_TITLE, getIntent(), null);
        defaultTitle = title == null ? "" : title;
        super.onCreate(savedInstanceState);
        url = IntentExtras.getString2(KEY_URL, getIntent(), null);
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    @Override
    public boolean shouldHandleCustomUrl(String url) {
        return false;
    }

    @Override
    public void onEvent(View view, Object data) {
    }

    @Override
    public void onPageAborted() {
    }

    @Override
    public void onLoadResource(String url) {
    }
}
