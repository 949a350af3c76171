/*
 * Decides whether to offer an app update, shows the update prompt, and downloads and installs the
 * new APK. Either checkAppUpdate or a successful GetAppLatestInfoRequest response fills
 * appUpdateInfo and notifies an AppUpdateCallback. processAppUpdateInfo then drops ignored
 * versions and unsupported tip types before showUpdateDialog builds the prompt. Its OK button
 * either downloads the APK in the app or opens the store page, falling back to a browser. While a
 * download runs, isDownloading, mShowPercent and mDownloadProgressDialog are shared between the UI
 * and the download callbacks. The finished file is checked against the MD5 in the stored
 * appUpdateInfo, so that field must be set before the download ends.
 */
package gz.calrovia.lsecg.logic.updateapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calrovia.businesslogic.abtest.manage.AbTestManage;
import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.HandlerManager;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.file.manager.FileDownloadListener;
import gz.calrovia.lsecg.logic.updateapp.callback.AppUpdateCallback;
import gz.calrovia.lsecg.logic.updateapp.module.AppUpdateInfo;
import gz.calrovia.lsecg.logic.updateapp.protocol.GetAppLatestInfoRequest;
import gz.calrovia.lsecg.logic.updateapp.protocol.GetAppLatestInfoResponse;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.view.dialog.SizedDialog;
import gz.calrovia.lsecg.utils.AppPropertyUtil;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ImageUtil;
import gz.calrovia.lsecg.utils.Md5Util;
import gz.calrovia.lsecg.utils.ResourceHelper;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * app更新管理器
 */
public class AppUpdateManager extends BaseAppLogicManager
{
    /**
     * When AppUpdateInfo.getGray() equals this value, the OK button downloads the APK inside the
     * app; any other value sends the user to the app market instead.
     */
    private static final int IS_GRAY = 1;

    /**
     * Holds the last update info received, set either by checkAppUpdate or by a successful
     * latest-info response. The download success path reads the expected MD5 from here.
     */
    private AppUpdateInfo appUpdateInfo;
    /**
     * 下载进度框
     */
    private DownloadProgressDialog mDownloadProgressDialog;
    /**
     * 当前是否在下载
     */
    private boolean isDownloading = false;
    /**
     * Last computed download percent, from 0 to 100. A newly shown progress box starts from it, so
     * reopening the box mid-download does not jump back to zero. It is reset to 0 when a download
     * starts, fails or is cancelled.
     */
    private int mShowPercent = 0;

    /**
     * 检查app更新
     */
    public void checkAppUpdate(final AppUpdateCallback appUpdateCallback){
        // With no AB test data at all, this returns without calling either callback method. An
        // empty versionInfo, by contrast, is reported as no new version.
        JSONObject locationAbtest = AbTestManage.getInstance().getLocationAbtest();
        if (locationAbtest==null){
            return;
        }
        JSONObject versionInfo = locationAbtest.optJSONObject("versionInfo");
        if (versionInfo!=null&&versionInfo.length()>0){
            Gson gson = new Gson();
            try {
                // This overwrites the stored update info. If parsing throws or yields null, the
                // callback receives neither method.
                appUpdateInfo = gson.fromJson(versionInfo.toString(), AppUpdateInfo.class);
                if (appUpdateInfo!=null){
                    appUpdateCallback.onNewVersion(appUpdateInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // An empty message and code 0 mark "no update" from local config. Server failures go
            // through processFailResponse, which passes the server's own message and code.
            appUpdateCallback.onNoNewVersion("", 0);
        }
    }

    /**
     * 如果忽略过这个版本的升级，就不再提示
     * @return trur 已忽略该版本更新 ；false 不忽略该版本更新
     */
    public boolean isIgnore(String versionCode){
        String ignoreVersion = AppPropertyUtil.getAppIgnoreVersion();
        // Compares case-insensitively with the version saved when the user cancels the update
        // dialog. A null versionCode yields false.
        if (ignoreVersion.equalsIgnoreCase(versionCode)){
            return true;
        }

        return false;
    }

    /**
     * 处理获取app升级信息，如果可以升级就弹屏升级提示框
     */
    public void processAppUpdateInfo(AppUpdateInfo appUpdateInfo, Activity showActivity){
        if (appUpdateInfo == null || showActivity == null) {
            return;
        }

        if (isIgnore(appUpdateInfo.getVersion())){
            return;
        }

        // 显示升级对话框
        if (appUpdateInfo.getTipType() == 1) {
            // Only tipType 1 opens a dialog; every other value does nothing. The call goes through
            // the manager held by LogicServices, and that manager's download state decides whether
            // the prompt or the progress box appears.
            LogicServices.getInstance().getAppUpdateManager().showUpdateDialog(showActivity, appUpdateInfo);
            return;
        }
    }

    /**
     * 显示app升级tip
     * 在appUpdateInfo为null或者activity不可用的情况下，不会显示
     */
    public SizedDialog showUpdateDialog(final Activity context, final AppUpdateInfo appUpdateInfo)
    {
        if (context == null || appUpdateInfo == null)
        {
            return null;
        }
        Activity activity = context;
        // A finishing or destroyed activity cannot host a dialog, so the app's top activity is
        // used instead. If that one is also unusable, nothing is shown and null is returned.
        if (activity.isFinishing() || activity.isDestroyed()) {
            activity = CalroviaApplication.getInstance().getTopActivity();
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }

        /**
         * 在正在下载的时候，直接显示下载对话框，点击的时候不响应弹窗了
         */
        if (isDownloading) {
            if (mDownloadProgressDialog == null) {
                // The progress box is created only when no box is held. The 3-second timer and the
                // cancel listener both clear the field, so tapping again later reopens the box at
                // mShowPercent.
                showDownloadDialog(activity);
            }
            return null;
        }



        final SizedDialog dialog = SizedDialog.createWidthDialog(activity,R.layout.update_dialog);


        ImageView imageView =  dialog.findViewById(R.id.update_dialog_head_img);
        ImageUtil.displayImageSimple(appUpdateInfo.getHeadImgUrl(),imageView);

        final View tvUpdateCancel =  dialog.findViewById(R.id.iv_update_dialog_cancel);
        final TextView tvUpdateOK = dialog.findViewById(R.id.tv_update_dialog_ok);


        /**
         * 升级类型（1强制升级）
         * int
         */
        int updatedType = appUpdateInfo.getUpdatedType();

        // Once the cancel view is hidden and the dialog is not cancelable, the OK button is the
        // only dismiss path wired here.
        if (updatedType == 1){
            tvUpdateCancel.setVisibility(View.GONE);
            // 屏蔽系统返回键
            dialog.setCancelable(false);
        }
        else {
            // 可忽略升级
            dialog.setCancelable(true);
        }



        String updateInfo = appUpdateInfo.getUpdatedContent();

        TextView updateTextView = dialog.findViewById(R.id.umeng_update_content);
        updateTextView.setText(updateInfo);
        // Lets long update notes scroll inside the text view instead of being cut off.
        updateTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvUpdateCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves this version as ignored, so isIgnore makes processAppUpdateInfo skip it
                // from then on. showUpdateDialog itself does not consult this setting.
                AppPropertyUtil.setAppIgnoreVersion(appUpdateInfo.getVersion());
                dialog.dismiss();
            }
        });
        // A final copy so the click listener can use the activity that may have been swapped for
        // the top activity above.
        final Activity activity1 = activity;
        tvUpdateOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(activity1, true, true, "dialog_update_click", null, null, null, null);
                dialog.dismiss();

                if (appUpdateInfo == null) {
                    return;
                }
                int gray = appUpdateInfo.getGray();
                String url = appUpdateInfo.getDownloadUrl();
                Log.d("UpdateDialog", "onClick: gray=" + gray);
                Log.d("UpdateDialog", "onClick: url=" + url);

                // A null download URL ends the click with no action, on both the download and the
                // market paths.
                if(url==null){
                    return;
                }
                // Gray builds are downloaded in the app from getUrl(). Other builds open the
                // market page; if starting that throws, for example because no app handles market
                // URIs, the browser is opened at getDownloadUrl() instead.
                if(IS_GRAY == gray){
                    downloadApp(activity1 , appUpdateInfo);
                }
                else{
                    try{
                        goToSystemMarketplace(activity1);
                    }catch (Exception e){
                        startSystemBrowser(activity1,url);
                    }
                }
            }
        });

        // show() can throw when the window cannot be attached. The built dialog is returned
        // whether or not showing succeeded.
        try {
            dialog.show();
        }catch (Exception e){
            return dialog;
        }

        return dialog;

    }

    private void goToSystemMarketplace(Context context) {
        if (context == null) {
            return ;
        }
        // Exceptions from startActivity reach the caller, which falls back to the browser.
        context.startActivity(getAppIntent(context));
    }

    private void startSystemBrowser(Context context ,String url)
    {
        if (context == null || url == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        try{
            // If no app can open the URL, an error toast is shown instead of the exception
            // propagating.
            context.startActivity(intent);
        }catch (Exception e){
            ToastUtils.showError("Jump system browser error");
        }
    }

    public static Intent getAppIntent(Context context){
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
        return intent;
    }

    private void showDownloadDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        // Keeps at most one visible progress box. A box that is held but not showing gets
        // replaced.
        if (mDownloadProgressDialog != null && mDownloadProgressDialog.isShowing()) {
            return;
        }
        mDownloadProgressDialog = new DownloadProgressDialog(activity);
        try {
            // Starts the box at the last known percent rather than zero.
            mDownloadProgressDialog.updateProgress(mShowPercent);
            mDownloadProgressDialog.show();
            mDownloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.i("UPDATE", "AppUpdateManager showDownloadDialog onCancel ");
                    mDownloadProgressDialog = null;
                }
            });
            // 3秒后自动关闭进度框，转为后台下载
            com.calrovia.foundation.AppContext.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 3000 ms after each open. It dismisses whatever box the field then
                    // holds, if that box is showing, and shows the background-download tip in
                    // every case.
                    Log.i("UPDATE", "AppUpdateManager showDownloadDialog dismiss ");
                    if (mDownloadProgressDialog != null && mDownloadProgressDialog.isShowing()) {
                        DialogManager.dismissDialog(mDownloadProgressDialog);
                        mDownloadProgressDialog = null;
                    }
                    ToastUtils.showTip(ResourceHelper.getStringRes(R.string.background_download_tips));
                }
            }, 3000);
        } catch (Exception e) {

        }
    }

    private void updateProgress(long count, long total) {
        // An unknown total of 0 leaves progress unchanged and avoids dividing by zero.
        if (total == 0) {
            return;
        }
        // Example: 512 of 2048 bytes gives 51200 / 2048 = 25. Long arithmetic keeps count * 100
        // from overflowing int for large files, and the result is clamped to 0..100.
        long tmp = count * 100L / total;
        if (tmp > 100) {
            tmp = 100;
        }
        if (tmp < 0) {
            tmp = 0;
        }
        final int progress = (int) tmp;
        // Stored even when no box is visible, so a box opened later starts from this value.
        mShowPercent = progress;
        if (mDownloadProgressDialog == null || !mDownloadProgressDialog.isShowing()) {
            return;
        }
        // View updates are posted to the main handler, because this runs on whichever thread the
        // file manager uses for its callbacks.
        com.calrovia.foundation.AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // read once: the download's end may drop the dialog from its own thread meanwhile
                DownloadProgressDialog dialog = mDownloadProgressDialog;
                if (dialog != null && dialog.isShowing()) {
                    dialog.updateProgress(progress);
                }
            }
        });
    }

    private void install(Activity activity, String filePath) {
        Log.i("UpdateInstall", "开始执行安装: " + filePath);
        File file = new File(filePath);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Log.w("UpdateInstall", "版本大于 N ，开始使用 fileProvider 进行安装");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(activity, BaseActivity.getFileProviderName(activity), file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            Log.w("UpdateInstall", "正常进行安装");
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }

    public void installApk(String filePath) {
        // The install is started from the application's bottom activity; if there is none, no
        // install is attempted.
        Activity activity = CalroviaApplication.getInstance().getBottomActivity();
        if (activity == null) {
            return;
        }

        // 8.0 及以上检查安装未知来源应用的权限
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26, installing requires the unknown-sources grant. The permission request
            // (code 20007) is sent, but install runs right away without waiting for the result.
            boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
            if (!canInstall) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"}, 20007);
            }
            install(activity, filePath);
        } else {
            install(activity, filePath);
        }
    }

    public void downloadApp(Activity activity, AppUpdateInfo appUpdateInfo){
        if (activity == null || appUpdateInfo == null) {
            return;
        }
        // The key taken from the update URL names the cached file. For example, key 42 gives
        // LSSport42.apk in the updateApkFile directory. Without a key, nothing is downloaded.
        String version = com.calrovia.component.usermanager.util.UrlUtil.getUrlKey(appUpdateInfo.getUrl());
        if (version == null) {
            return;
        }
        File filePath = new File(com.calrovia.commonlogic.file.FilePathUtil.getPath("updateApkFile"));
        if (!filePath.exists()){
            // If the directory cannot be created, the method returns before any dialog is shown.
            if (!filePath.mkdirs()){
                return;
            }
        }
        final String apkPath = com.calrovia.commonlogic.file.FilePathUtil.getPath("updateApkFile") + "/LSSport" + version + ".apk";
        // The progress box opens before the isDownloading check, so a second tap during a download
        // only reopens the box and starts no new download.
        showDownloadDialog(activity);

        if (isDownloading) {
            return ;
        }
        // Set on the calling thread before the asynchronous download begins. The success, failure
        // and cancel callbacks each clear it.
        isDownloading = true;
        mShowPercent = 0;
        LogicServices.getInstance().getFileManager().downloadFile(appUpdateInfo.getUrl(), apkPath, new FileDownloadListener() {
            @Override
            public void onDownloadSuccess(final String fileUrl) {
                // The box is dismissed and the flag cleared first; verification then runs on the
                // HandlerManager handler.
                dismissProgressDialog();
                isDownloading = false;
                HandlerManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The expected MD5 comes from the stored field, not from the info passed
                        // to downloadApp. If no info is stored, there is no check, no install and
                        // no message.
                        if (AppUpdateManager.this.appUpdateInfo == null) {
                            return;
                        }
                        //验证md5
                        File file = new File(apkPath);
                        String fileMd5 = Md5Util.getFileMd5(file);
                        String appUpdateInfoApkMd5 = AppUpdateManager.this.appUpdateInfo.getApkMd5();
                        // Install happens only when both hashes are present and match exactly
                        // (case-sensitive). A mismatch shows the retry toast. A missing hash shows
                        // nothing, and the downloaded file stays where it is.
                        if (fileMd5!=null&&!fileMd5.isEmpty()&& appUpdateInfoApkMd5!=null) {
                            if (fileMd5.equals(appUpdateInfoApkMd5)) {
                                com.calrovia.foundation.AppContext.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showMessage(CalroviaApplication.getInstance().getString(R.string.download_update_success));
                                    }
                                });
                                installApk(apkPath);
                            }else {
                                com.calrovia.foundation.AppContext.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showMessage(CalroviaApplication.getInstance().getString(R.string.download_retry));
                                    }
                                });
                            }
                        }
                    }
                });
            }

            @Override
            public void onDownloadFailed(String errorMessage, int errorCode) {
                // Failure clears both the flag and the percent, so the next tap starts a fresh
                // download.
                dismissProgressDialog();
                Log.i("UPDATE", "AppUpdateManager onDownloadFailed errCode = " + errorCode + " errMsg = " + errorMessage);
                ToastUtils.showMessage(CalroviaApplication.getInstance().getString(R.string.download_fail1));
                isDownloading = false;
                mShowPercent = 0;
            }

            @Override
            public void onDownloading(long count, final long total) {
                Log.i("UPDATE", "AppUpdateManager downloading count = " + count + " total = " + total);
                AppUpdateManager.this.updateProgress(count, total);
            }

            @Override
            public void onDownloadCancel() {
                // Cancel resets the state but does not dismiss a shown box; its timer or cancel
                // listener clears it later.
                isDownloading = false;
                mShowPercent = 0;
            }
            @Override
            public void onDownloadStart() {

            }
        });
    }

    private void dismissProgressDialog() {
        if (mDownloadProgressDialog != null) {
            if (mDownloadProgressDialog.isShowing()) {
                DialogManager.dismissDialog(mDownloadProgressDialog);
            }
            // The field is cleared even when the box is not showing, so the next
            // showDownloadDialog builds a new box.
            mDownloadProgressDialog = null;
        }

    }

    @Override
    protected void processSuccessResponse(BaseResponse business, com.calrovia.commonlogic.logicmanager.LogicCallback callback, String requestObject, Intent retIntent) {
        // Base handling runs first. Only GetAppLatestInfoRequest responses are handled here, and
        // the callback is cast to AppUpdateCallback.
        super.processSuccessResponse(business, callback, requestObject, retIntent);

        if (business.getmRequest() instanceof GetAppLatestInfoRequest) { // 获取app升级信息
            handlerCheckAppUpdateSuccess((GetAppLatestInfoResponse) business,(AppUpdateCallback) callback);
        }
    }

    /**
     * 处理获取app升级信息成功
     *
     * 只设置数据，如果外部有回调，会回调给外部监听
     */
    private void handlerCheckAppUpdateSuccess(GetAppLatestInfoResponse response, AppUpdateCallback callback) {
        // Fills the same field as checkAppUpdate, so the download's MD5 check works with info from
        // either source.
        this.appUpdateInfo = response.appUpdateInfo;
        if (callback != null) {
            callback.onNewVersion(response.appUpdateInfo);
        }
    }

    /**
     * 获取上一次获取到的检查版本的信息
     */
    public AppUpdateInfo getLastUpdateInfo() {
        return appUpdateInfo;
    }

    @Override
    protected void processFailResponse(BaseResponse des, com.calrovia.commonlogic.logicmanager.LogicCallback c, String requestObject, Intent retIntent) {
        super.processFailResponse(des, c, requestObject, retIntent);
        if (des.getmRequest() instanceof GetAppLatestInfoRequest) { // 获取app升级信息
            // A failed latest-info request is reported as no new version, carrying the server's
            // error message and code.
            if (c != null) {
                ((AppUpdateCallback)c).onNoNewVersion(des.getErrorMsg(), des.getErrorCode());
            }
        }
    }
}
