/*
 * Extends the library's WeChat payment entry activity. An exception thrown during the parent's
 * onCreate closes the activity instead of crashing. Each request and response is logged as a
 * Bundle after the parent handles it, and every response finishes the activity.
 */
package gz.calrovia.lsecg.wxapi;

import android.os.Bundle;

import com.calrovia.commonlogic.protocolmanager.LogUtils;
import com.calrovia.lib.pay.wechat.LSWXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXPayEntryActivity extends LSWXPayEntryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        }catch (Exception e){
            finish();
        }
    }

	@Override
	public void onReq(BaseReq baseReq) {
		super.onReq(baseReq);
		Bundle bundle = new Bundle();
		baseReq.toBundle(bundle);
		LogUtils.log("WXPayEntryActivity onReq:" + bundle.toString());

	}

	@Override
	public void onResp(BaseResp baseResp) {
		super.onResp(baseResp);
		Bundle bundle = new Bundle();
		baseResp.toBundle(bundle);
		LogUtils.log("WXPayEntryActivity onResp:" + bundle.toString());

        finish();
	}

}
