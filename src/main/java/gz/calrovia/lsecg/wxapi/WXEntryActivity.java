/*
 * Receives results that the WeChat SDK delivers to the app. handleIntent dispatches each one to
 * onReq or onResp. A successful share records a share event, shows a toast and clears the pending
 * share transaction. A login result is packed into an Intent for UserManager. The activity
 * finishes after every request and response.
 */
package gz.calrovia.lsecg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calrovia.commonlogic.protocolmanager.LogUtils;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.util.DebugLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.share.manager.ShareManager;
import gz.calrovia.lsecg.utils.ToastUtils;
import gz.calrovia.lsecg.utils.WeChatShare;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


	// 接口api
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API object comes from the WeChat share helper, and the launching intent is
		// dispatched at once.
		wxApi = WeChatShare.getInstance().getWxApi();
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("ABEN", "WXEntryActivity onNewIntent intent = " + intent);
		// Replacing the stored intent makes getIntent return the new delivery rather than the one
		// that first created the activity.
		this.setIntent(intent);
		if (wxApi != null) {
			wxApi.handleIntent(getIntent(), this);
		}
	}

	@Override
	public void onReq(BaseReq arg0) {
		Log.i("ABEN", "WXEntryActivity onReq arg0 = " + arg0);
		DebugLog.log("微信登陆 onReq : " + arg0.toString());
		// Incoming requests are only logged, and the activity closes at once.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {

		final Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		LogUtils.log("WXPayEntryActivity onReq:" + resp.toString());

		// 分享回调
		if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			// Only errCode 0 counts as a completed share; other codes get no toast and leave the
			// transaction as it was.
			if (resp.errCode == 0) {
                LogicServices.getInstance().getShareEventRecorder().addShareEvent(WXEntryActivity.this);
				ToastUtils.showToast(WXEntryActivity.this, getString(R.string.share_success));
				ShareManager.setTransaction(null);
			}
		}
		// 登陆回调
		else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			DebugLog.log("微信登陆 onResp : " + resp.errCode);
			Intent localIntent = new Intent();
			Bundle bundle1 = new Bundle();
			bundle1.putInt("errCode", resp.errCode);
			bundle1.putInt("type", resp.getType());
			// The authorization code is added only for ERR_OK, so receivers must check errCode
			// before reading it.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				bundle1.putString("code", ((SendAuth.Resp) resp).code);
			}
			localIntent.putExtras(bundle1);
			UserManager.getInstance().setWechatLoginResult(localIntent);
		}
		// Finishing for every response type keeps this activity from lingering after control
		// returns from WeChat.
		finish();
	}
}
