/*
 * Receives QQ share results. A completion is passed to handler as message 0 with the raw response,
 * while errors and cancels only show a toast. handler and activity must be set before the SDK
 * calls back, since onComplete and onError use them.
 */
package gz.calrovia.lsecg.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;

class ShareListener implements IUiListener {
    Handler handler;
    Activity activity;

    @Override
    public void onError(UiError arg0) {
        ToastUtils.showToast(activity.getResources().getString(R.string.qq_sdk_error_text));
    }

    @Override
    public void onComplete(Object response) {
        Log.i("MILO", "===QQUtil  onComplete   response===" + response);
        handler.obtainMessage(0, response).sendToTarget();
    }

    @Override
    public void onCancel() {
        ToastUtils.showToast(CalroviaApplication.getInstance().getString(R.string.canceled));
    }

}
