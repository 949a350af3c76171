/*
 * Collects a feedback message, two category checkboxes and up to a few attached photos, then
 * uploads and submits them as a chain of stages. Submitting first uploads every photo through the
 * file manager. Once all photos succeed, or at once when there are none, logs are zipped by
 * AssetFileUtil.zipBleLogs and each zipped file is uploaded. When all of those succeed, their
 * URLs, keyed by file suffix, go out as JSON together with the text, flags, photo URLs and device
 * and app details. Counters shared by the upload callbacks decide when a stage is complete and let
 * only the first failure in a stage close the loading dialog.
 */
package gz.calrovia.lsecg.ui.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.sanjay.selectorphotolibrary.utils.PhotoFileUtil;
import com.calrovia.component.usermanager.util.FileTypeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.feedback.manager.OnFeedbackSendListener;
import gz.calrovia.lsecg.logic.file.manager.FileUploadListener;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.view.dialog.SizedDialog;
import gz.calrovia.lsecg.utils.AssetFileUtil;
import gz.calrovia.lsecg.utils.BitmapUtils;
import gz.calrovia.lsecg.utils.ImageUtil;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnFeedbackSendListener so the feedback manager reports the final send result to
 * onSendSuccess or onSendFailed.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, OnFeedbackSendListener {
    private EditText contentEdit;
    private TextView submitButton, remainCountView;
    /**
     * Serves as the EditText LengthFilter limit, as the upper bound for enabling submit and as the
     * base of the remaining-characters hint.
     */
    private int maxLength = 200;
    private LinearLayout photoContainer;
    private ImageButton addImageButton;
    PopupWindow photoPopup;
    TextView takePhotoView, pickPhotoView, cancelView;
    private CheckBox bugCheckBox, feedbackCheckBox;
    private int sdkVersion = Build.VERSION.SDK_INT;
    private String deviceModel = Build.MODEL;
    private String osVersion = Build.VERSION.RELEASE;
    private SizedDialog loadingDialog;
    private final int limitSeconds = 60;
    /**
     * Compared against the photo container's child count in addPhotoView to decide when the add
     * button is hidden.
     */
    private final int maxPhotoCount = 4;
    private final int maxRetryCount = 5;
    /**
     * Paths of compressed images waiting for upload, added in onActivityResult and removed when
     * their thumbnail is tapped.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * Photo URLs in the order the uploads finished, not the order the photos were picked; passed
     * as a list to the feedback manager.
     */
    private List<String> uploadedUrls = new ArrayList<>();
    // uploaded log file urls keyed by file suffix
    private Map<String, String> uploadedUrlMap = new HashMap<>();
    /**
     * Per-submit photo counters, reset on each submit; finished minus success is the number of
     * failures so far.
     */
    private int photoUploadSuccessCount = 0;
    private int totalPhotoCount = 0;
    private int photoUploadFinishedCount = 0;
    /**
     * Same counting scheme for the zipped log files; bleTotalCount is set only after zipping
     * reports its file list.
     */
    private int bleUploadSuccessCount = 0;
    private int bleTotalCount = 0;
    private int bleUploadFinishedCount = 0;
    /**
     * Crop destination chosen in cropPhoto and read back when the crop result arrives.
     */
    private Uri cropUri;


    /**
     * Explicit intent with no extras.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        return intent;
    }

    @Override
    protected void initHeader() {
        setHeader_Title(R.string.title_activity_feedback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarDarkIcon(false);
        setCenterView(R.layout.activity_feedback);
        initViews();
    }

    public void initViews() {
        contentEdit = (EditText) findViewById(R.id.af_content_et);
        submitButton = (TextView) findViewById(R.id.af_submit_btn);
        contentEdit.addTextChangedListener(textWatcher);
        remainCountView = (TextView) findViewById(R.id.afb_remainCount_tv);
        photoContainer = (LinearLayout) findViewById(R.id.af_photoContainer_ll);
        addImageButton = (ImageButton) findViewById(R.id.af_addImg_IBtn);
        bugCheckBox = (CheckBox) findViewById(R.id.af_bug_cb);
        feedbackCheckBox = (CheckBox) findViewById(R.id.af_feedback_cb);
        loadingDialog = SizedDialog.createHalfHeight(mContext, R.layout.dialog_hint_loading);
        // The LengthFilter cuts off typed or pasted text beyond maxLength, so the watcher's
        // upper-bound check normally holds.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Resets all per-submit state before starting, so a second submit after a failure counts from
     * zero and re-uploads everything; the dialog stays up until a failure, an empty zip result or
     * the send callback.
     */
    public void onSubmitFeedBackClick(View v) {
        Log.e(TAG, "photo path=" + photoPaths.toString());
        loadingDialog.showCancelable();
        totalPhotoCount = photoPaths.size();
        photoUploadSuccessCount = 0;
        photoUploadFinishedCount = 0;
        uploadedUrls.clear();
        bleTotalCount = 0;
        bleUploadSuccessCount = 0;
        bleUploadFinishedCount = 0;
        uploadedUrlMap.clear();
        // With no photos the photo stage is skipped and the log stage starts straight away.
        if (photoPaths.size() == 0) {
            uploadBleLog2();
        } else {
            // All uploads are started here without waiting; completion order is decided by the
            // callbacks.
            for (int i = 0; i < photoPaths.size(); i++) {
                uploadPhoto(photoPaths.get(i));
            }
        }
    }

    private void uploadPhoto(final String path) {
        Log.e(TAG, "uploadFile() called with: path = [" + path + "]");
        LogicServices.getInstance().getFileManager().upload(path, new FileUploadListener() {
            @Override
            public void onUploadSuccess(String fileName, String url) {
                Log.e(TAG, "onGetPointSuccess() called with: fileName = [" + fileName + "], url = [" + url + "]");
                photoUploadSuccessCount++;
                photoUploadFinishedCount++;
                uploadedUrls.add(url);
                // Only successes are compared with the total, so with 3 photos where one fails,
                // success stops at 2 and the log stage does not start; the failure branch closes
                // the dialog instead.
                if (totalPhotoCount == photoUploadSuccessCount) {
                    uploadBleLog2();
                }
            }

            @Override
            public void onUploadFailed(String errMsg, int errCode) {
                Log.e(TAG, "onGetPointFailFailed() called with: errMsg = [" + errMsg + "], errCode = [" + errCode + "]");
                photoUploadFinishedCount++;
                // The dialog closes on the first failed upload, and it shows that failure's
                // message.
                if (photoUploadFinishedCount - photoUploadSuccessCount == 1) {
                    loadingDialog.dismissSafely();
                    ToastUtils.show(mContext, errMsg);
                }
            }
        });
    }

     /**
      * An empty path returns without touching any counter.
      */
     private void uploadBleFile(final String path) {
        if(TextUtils.isEmpty(path)) return;
        // The suffix comes from AssetFileUtil first and from FileTypeUtil when that is empty; it
        // becomes this file's key in uploadedUrlMap, so a later file with the same suffix replaces
        // the earlier URL.
        String fileSuffix = AssetFileUtil.getFileSuffix(path);
         if(TextUtils.isEmpty(fileSuffix)) {
             fileSuffix = FileTypeUtil.getSuffix(path);
         }
            Log.i("MARLO","FeedbackActivity uploadBleFile fileSuffix = "+fileSuffix+" blePath = "+path);
            final String suffix = fileSuffix;
            LogicServices.getInstance().getFileManager().upload(path, new FileUploadListener() {
                @Override
                public void onUploadSuccess(String fileName, String url) {
                    Log.e(TAG, "onGetPointSuccess() called with: fileName = [" + fileName + "], url = [" + url + "]");
                    bleUploadSuccessCount++;
                    bleUploadFinishedCount++;
                    uploadedUrlMap.put(suffix, url);
                    // Fires once, on the last success: with two zipped files the total is 2, and
                    // the second success builds the JSON and sends.
                    if (bleUploadSuccessCount == bleTotalCount) {
                        JSONObject json = buildUrlJson();
                        Log.i("MARLO","FeedbackActivity onUploadSuccess json = "+json);
                        // A null JSON ends here without sending and without closing the dialog.
                        if(json == null) return;
                        sendFeedback2(json.toString());
                    }
                }

                @Override
                public void onUploadFailed(String errMsg, int errCode) {
                    bleUploadFinishedCount++;
                    // Only the first failure closes the dialog and shows its message; later
                    // failures are just counted.
                    if (bleUploadFinishedCount - bleUploadSuccessCount == 1) {
                        loadingDialog.dismissSafely();
                        ToastUtils.show(mContext, errMsg);
                    }
                }
            });
        }

    /**
     * Converts the map to a JSONObject by serializing it with fastjson and parsing it back; any
     * exception gives null.
     */
    private JSONObject buildUrlJson() {
        if(uploadedUrlMap == null) return null;
        JSONObject json = null;
        try {
            json = JSONObject.parseObject(JSON.toJSONString(uploadedUrlMap));
        } catch (Exception e) {
            return null;
        }
        return json;
    }

    /**
     * Zipping runs through a callback; runOnUiThread keeps the dialog and upload calls on the UI
     * thread whatever thread the callback comes from.
     */
    private void uploadBleLog2() {
        Log.e(TAG, "uploadBleLog() called with: ");
        AssetFileUtil.zipBleLogs(new AssetFileUtil.ZipLogCallback() {
            @Override
            public void onZipFinished(final boolean success,final String path) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(success) {
                                // An empty path on success means nothing to upload, so the dialog
                                // closes and no feedback is sent.
                                if (TextUtils.isEmpty(path)) {
                                    loadingDialog.dismissSafely();
                                    return;
                                }
                                // the zipped log files are separated by ';'
                                String []blePaths = path.split(";");
                                if (blePaths == null) {
                                    loadingDialog.dismissSafely();
                                    return;
                                }
                                int bleFileCount = blePaths.length;
                                // The total is set before any upload starts, so every success
                                // callback compares against the full count.
                                bleTotalCount = bleFileCount;
                                for (int i = 0; i < bleFileCount; i++) {
                                    uploadBleFile(blePaths[i]);
                                }
                            } else {
                                // On zip failure the feedback is still sent, with URL-encoded
                                // error text in the log-URL argument instead of JSON; if encoding
                                // throws, an empty string is sent.
                                String msg = "";
                                try {
                                    msg = URLEncoder.encode("zip log fail:"+path,"utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                sendFeedback2(msg);
                            }
                        }
                    });
            }
        });
    }


    /**
     * Last stage of the submit chain; the manager answers through onSendSuccess or onSendFailed,
     * which close the dialog.
     */
    private void sendFeedback2(String bleUrl) {
        Log.e(TAG, "sendFeedback() called with: logUrl = [" + bleUrl + "]");
        // Each checkbox becomes 1 when checked and 0 otherwise.
        int bugFlag = bugCheckBox.isChecked() ? 1 : 0;
        int feedbackFlag = feedbackCheckBox.isChecked() ? 1 : 0;
        String content = contentEdit.getText().toString();
        String appVersion = "";
        String deviceModel = "";
        String osVersion = "";
        // These locals hide the fields of the same names; if the package lookup throws, model and
        // OS version stay empty along with the app version.
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            appVersion = pi.versionName;
            deviceModel = Build.MODEL;
            osVersion = Build.VERSION.RELEASE;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogicServices.getInstance().getFeedbackManager().send(0, content, bugFlag, feedbackFlag, bleUrl, uploadedUrls, this, deviceModel, osVersion, appVersion);
    }


    /**
     * Builds a full-screen focusable popup at the bottom of the content view; its three items go
     * to onClick, which dismisses it.
     */
    private void showPhotoPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.group_takephoto_pop, null);
        LinearLayout photoLayout = (LinearLayout) view.findViewById(R.id.layout_pic);
        photoLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
        takePhotoView = (TextView) view.findViewById(R.id.tv_paizhao);
        pickPhotoView = (TextView) view.findViewById(R.id.tv_phone);
        cancelView = (TextView) view.findViewById(R.id.tv_cancle);
        takePhotoView.setOnClickListener(this);
        pickPhotoView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        photoPopup = new PopupWindow(view,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        photoPopup.setAnimationStyle(R.style.popupwindow_anim);
        photoPopup.setBackgroundDrawable(new ColorDrawable(0));
        View parent = this.getWindow().findViewById(android.R.id.content);
        photoPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void onAddImgClick(View v) {
        showPhotoPopup();
    }

    /**
     * The count is checked before the new view is added, so with 4 children already present this
     * call hides the add button and still adds a fifth.
     */
    private void addPhotoView(final String path) {
        if (photoContainer.getChildCount() == maxPhotoCount) {
            addImageButton.setVisibility(View.GONE);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.listitem_feedback_photo, null);
        ImageView photoIcon = (ImageView) view.findViewById(R.id.lfp_icon_iv);
        ImageLoader.getInstance().displayImage("file://" + path, photoIcon);
        // Index 0 puts the newest thumbnail first.
        photoContainer.addView(view, 0);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, " onClick");
                // For a plain absolute path, Uri.parse(path).getPath() returns the same string, so
                // this matches the entry added with that path.
                photoPaths.remove(Uri.parse(path).getPath());
                photoContainer.removeView(v);
                photoContainer.invalidate();
                // Removing any thumbnail frees a slot, so the add button is shown again.
                addImageButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Request codes matched in onActivityResult, next to the literal codes 2 and 6709 also handled
     * there.
     */
    int requestPickPhoto = 100;
    int requestCamera = 101;
    /**
     * Set in onClick before the camera starts and read when its result returns.
     */
    File cameraFile;
    /**
     * Destination for the compressed gallery image, chosen before the picker starts because the
     * result handler writes to it.
     */
    String photoPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 2 returns selected paths under "extra_data"; only the first one is cropped.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            ArrayList<String> returnList = data.getStringArrayListExtra("extra_data");
            cropPhoto(Uri.fromFile(new File(returnList.get(0))));
        }
        // The cropped file is compressed in place, then recorded and shown.
        if (requestCode == 6709 && resultCode == RESULT_OK) {
            data.setData(cropUri);
            BitmapUtils.compressImageFile(cropUri.getPath(), cropUri.getPath(), 480, 800);
            photoPaths.add(cropUri.getPath());
            addPhotoView(cropUri.getPath());
        }
        if (requestCode == requestPickPhoto) {
            if (resultCode == RESULT_OK) {
                // The picked content URI is resolved to a file path and compressed into the
                // photoPath chosen in onClick.
                BitmapUtils.compressImageFile(ImageUtil.getPathFromUri(this, data.getData()), photoPath, 480, 800);
                photoPaths.add(photoPath);
                addPhotoView(photoPath);
            }
        } else if (requestCode == requestCamera) {
            if (resultCode == RESULT_OK) {
                try {
                    // The camera file is compressed into a new timestamped PNG under external
                    // storage; any exception is printed and the photo is not added.
                    String path = ImageUtil.getPathFromUri(this, Uri.fromFile(cameraFile));
                    photoPath = Environment.getExternalStorageDirectory().getPath()
                            + File.separator + System.currentTimeMillis() + ".png";
                    BitmapUtils.compressImageFile(path, photoPath, 480, 800);
                    photoPaths.add(photoPath);
                    addPhotoView(photoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the crop file's parent folders before startCrop writes to cropUri.
     */
    private void cropPhoto(Uri uri) {
        Log.e(TAG, uri.toString());
        File cropFile = new File(AssetFileUtil.getCropFilePath());
        File parentFile = cropFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        cropUri = Uri.fromFile(cropFile);
        startCrop(uri, cropUri);
    }

    /**
     * On success the toast is shown and the screen closes.
     */
    @Override
    public void onSendSuccess() {
        Log.e(TAG, "onGetPointSuccess() called with: ");
        ToastUtils.show(mContext, getString(R.string.hint_send_feedback_success));
        loadingDialog.dismissSafely();
        finish();
    }

    @Override
    public void onSendFailed(String errMsg, int errCode) {
        Log.e(TAG, "onGetPointFailFailed() called with: errMsg = [" + errMsg + "], errCode = [" + errCode + "]");
        loadingDialog.dismissSafely();
        ToastUtils.show(mContext, errMsg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_paizhao:
                // cameraFile must be set before launching so the result handler can find the
                // captured image.
                cameraFile = PhotoFileUtil.createPhotoFile(mContext);
                cameraApply(cameraFile, requestCamera);
                photoPopup.dismiss();
                break;
            case R.id.tv_phone:
                // The millisecond timestamp in the name keeps each picked image in its own file.
                photoPath = Environment.getExternalStorageDirectory().getPath()
                        + File.separator + System.currentTimeMillis() + ".png";
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                innerIntent.setType("image/*");
                startActivityForResult(innerIntent, requestPickPhoto);
                photoPopup.dismiss();
                break;
            case R.id.tv_cancle:
                photoPopup.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Enables submit only for 1 to maxLength characters and shows how many remain; 150 characters
     * with the limit of 200 shows 50.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            submitButton.setEnabled(s.length() > 0 && s.length() <= maxLength);
            if (s.length() > 0) {
                remainCountView.setText(String.format(getString(R.string.hint_remain_word_format), maxLength - s.length()));
            } else {
                // Empty text clears the hint instead of showing the full 200.
                remainCountView.setText("");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
