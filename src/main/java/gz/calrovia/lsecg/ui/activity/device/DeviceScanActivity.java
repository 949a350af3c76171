/*
 * Scans a code from the camera preview, or decodes one from a picked gallery image, and turns the
 * text into a device binding or, in "group" mode, a challenge page. onCreate builds the views, the
 * scan-line animation and the camera permission request. onResume opens the camera as soon as the
 * preview surface exists, either directly or from surfaceCreated, tracked through hasSurface.
 * initCamera maps the on-screen crop box into camera resolution coordinates and creates the
 * CaptureActivityHandler. onPause drops that handler and closes the driver, so every resume starts
 * a fresh decode cycle; handleResult receives the decoded text.
 */
package gz.calrovia.lsecg.ui.activity.device;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovia.utils.DeviceInfoProvider;
import com.calrovia.jumpaction.action.JumpAction;
import com.calrovia.jumpaction.JumpRouter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.device.camera.CameraManager;
import gz.calrovia.lsecg.ui.activity.device.decode.BitmapDecoder;
import gz.calrovia.lsecg.ui.activity.device.decode.CaptureActivityHandler;
import gz.calrovia.lsecg.ui.activity.device.decode.InactivityTimer;
import gz.calrovia.lsecg.ui.activity.mine.WebViewActivity;
import gz.calrovia.lsecg.utils.DeviceBindHelper;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ImageUtil;
import gz.calrovia.lsecg.utils.ToastUtils;
import gz.calrovia.lsecg.utils.WebUrls;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面描述：扫描设备界面
 */
public class DeviceScanActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Intent extra key for the scan mode. The value "group" hides the history entry and sends
     * results to the challenge branch of handleResult.
     */
    public static String extraType = "type";

    /**
     * 扫描界面的x
     */
    private int cropLeft = 0;

    /**
     * 扫描界面的y
     */
    private int cropTop = 0;


    /**
     * 扫描界面的宽
     */
    private int cropWidth = 0;

    /**
     * 扫描界面的高
     */
    private int cropHeight = 0;

    /**
     * 扫描框的容器
     */
    private RelativeLayout cameraContainer = null;

    /**
     * 扫描框布局
     */
    private RelativeLayout cropLayout = null;

    /**
     * Set to true once initCamera has mapped the crop box into camera coordinates.
     */
    private boolean cropActive = false;

    /**
     * Read from the intent in onCreate and null when the extra is absent, which is why each check
     * tests for null before comparing with "group".
     */
    private String scanType = "";

    /**
     * 扫描界面的矩形
     */
    private Rect cropRect;

    /**
     * Created in onCreate and shut down in onDestroy; onActivity is called for each result handled
     * outside group mode.
     */
    private InactivityTimer decoder;

    /**
     * True between surfaceCreated and surfaceDestroyed. onResume uses it to choose between opening
     * the camera at once or waiting for the callback.
     */
    private boolean hasSurface;

    /**
     * Exists only after the camera driver opened successfully in initCamera, and is set back to
     * null in onPause, so getCaptureHandler returns null while paused or after a failed open.
     */
    private CaptureActivityHandler captureHandler;
    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener =
            new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    // Rewinding to position 0 lets the next start() on the prepared player replay
                    // the beep from its beginning.
                    player.seekTo(0);
                }
            };
    /**
     * Set to true again on every resume; playBeepAndVibrate vibrates whenever it is true.
     */
    private boolean vibrate;
    /**
     * Recomputed on each resume and false unless the ringer mode is normal, so a silent or vibrate
     * ringer suppresses the sound.
     */
    private boolean playBeep;
    /**
     * Built at most once by initBeep and released in onDestroy; it stays null if preparing the raw
     * resource failed.
     */
    private MediaPlayer beepPlayer;
    private SurfaceHolder surfaceHolder;

    //出现历史name
    private TextView historyText;
    private TextView buyText;
    boolean ready = true;

    /**
     * Written on the background thread in handlePickedImage before the image is loaded.
     */
    private String picturePath;

    public void setCropActive(boolean value) {
        cropActive = value;
    }

    public void setCropLeft(int value) {
        this.cropLeft = value;
    }

    public void setCropTop(int value) {
        this.cropTop = value;
    }

    public void setCropWidth(int value) {
        this.cropWidth = value;
    }

    public void setCropHeight(int value) {
        this.cropHeight = value;
    }


    @Override
    protected void initHeader() {
        setHeader_Title(getString(R.string.device_scan_sn));
        setHeader_RightText(getString(R.string.device_pic));
        setHeader_RightClickListener(this);
    }

    /**
     * Adds no extra, so an activity started this way has a null scanType and uses the
     * device-binding path.
     */
    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, DeviceScanActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterView(R.layout.activity_device_scan);
        initViews();
        // Must run before CameraManager.get() is used in initCamera or onPause.
        CameraManager.init(getApplication());
        hasSurface = false;
        decoder = new InactivityTimer(this);
        cameraContainer = (RelativeLayout) findViewById(R.id.capture_containter);
        cropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
        historyText = (TextView) findViewById(R.id.history_device_text);
        buyText = (TextView) findViewById(R.id.tv_buy);
        Intent intent = getIntent();
        scanType = intent.getStringExtra(extraType);
        if (scanType != null && "group".equals(scanType)) {
            historyText.setVisibility(View.GONE);
        }

        ImageView scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        // X stays at 0 while Y moves from 0 to 90% of the parent's height over 1500 ms. With
        // infinite repeats in REVERSE mode, the line sweeps down and back up without stopping.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(1500);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        scanLine.setAnimation(animation);

        // A runtime camera request is needed only on API 23 and above. Request code 0 is the value
        // matched in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            int MY_PERMISSIONS_REQUEST_CALL_PHONE = 0;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // 申请CAMERA权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // Granting initializes the camera manager again. Denying, or an empty result
                // array, closes the screen because scanning cannot work.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CameraManager.init(getApplication());
                } else {
                    finish();
                    return;
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The holder is fetched again on each resume, since initCamera or the callback needs the
        // current one.
        surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        if (hasSurface) {
            // The surface still exists, so surfaceCreated() won't be called;
            // init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // This surface type is only honored on older platforms; newer ones ignore the call.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Because playBeep is false here, initBeep below creates no player for this resume.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeep();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped and cleared before the camera driver closes. Leaving it null
        // makes initCamera build a new one on the next resume.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // Shuts down the timer and frees the beep player; the player is nulled so a later
        // playBeepAndVibrate cannot use it.
        decoder.shutdown();
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * In group mode the text must be calrovia JSON naming a challenge; otherwise the text goes
     * through isValidCode and, if it passes, to DeviceBindHelper.
     */
    public void handleResult(String ch) {
        Log.e(TAG, "handleURL==" + ch);
        if (scanType != null && "group".equals(scanType)) {
            boolean isLSModle = isCalroviaJson(ch);
            if (isLSModle) {
                // 生活心动设备
                long challengeId = parseChallengeId(ch);
                // parseChallengeId returns -1 on failure and 0 when "challengeId" is absent, so
                // only positive ids open a page.
                if (challengeId > 0) {
                    // 打开挑战页面
                    JumpAction intent = WebViewActivity.createJumpAction(this, getStringById(R.string.challenge_title_shop), WebUrls.challengeSetupPage + challengeId);
                    JumpRouter.getInstance().jump(intent);
                    finish();
                } else {
                    // 无法解析，非法设备提示
                    ToastUtils.showShort(this, getString(R.string.device_invalid_qrcode));
                    finish();
                }
            } else {
                // In group mode, a code that is not calrovia JSON only shows a loading dialog and
                // does not finish the activity.
                DialogManager.getInstance().showLoadingDialogWithMessage(this, getString(R.string.group_isloading_txt), true);
            }

        } else {
            // The timer is reset and the beep and vibration fire for any non-group result, before
            // the code is validated.
            decoder.onActivity();
            playBeepAndVibrate();
            if (isValidCode(ch))
                DeviceBindHelper.bindByScanResult(this, ch);
            else {
                finish();
                ToastUtils.showShort(this, getString(R.string.device_invalid_qrcode));
            }
        }
    }

    private boolean isValidCode(String barcode) {
        if (DeviceInfoProvider.isEmpty(barcode))
            return false;

        boolean isvalid = false;
        isvalid = barcode.length() == 12;
        if (isvalid)
            return true;

        isvalid = barcode.length() == 16;
        if (isvalid)
            return true;

        isvalid = (barcode.indexOf("http://") == 0);
        if (isvalid)
            return true;

        return isvalid;

    }

    /**
     * The crop box is scaled from view pixels to camera pixels, with the resolution's y used as
     * width and its x as height. For a resolution of (1920,1080), a 540x960 container and a crop
     * view at left 120, top 200, size 300x300, this gives x=120*1080/540=240, y=200*1920/960=400
     * and size 600x600, so Rect(240,400,840,1000).
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {

            CameraManager.get().openDriver(surfaceHolder);
            Point point = CameraManager.get().getResolution();
            int width = point.y;
            int height = point.x;

            // Multiplying before dividing keeps integer precision; dividing first would truncate
            // ratios such as 120/540 to 0.
            int x = cropLayout.getLeft() * width / cameraContainer.getWidth();
            int y = cropLayout.getTop() * height / cameraContainer.getHeight();

            int cropWidth = cropLayout.getWidth() * width / cameraContainer.getWidth();
            int cropHeight = cropLayout.getHeight() * height / cameraContainer.getHeight();

            /** 获取布局容器的宽高 **/
            setCropWidth(cropWidth);
            setCropHeight(cropHeight);

            /** 获取布局容器的x,y坐标 **/
            setCropLeft(x);
            setCropTop(y);
            setCropActive(true);

            // Other code reads this rectangle through getCropRect; it is in the camera's
            // coordinate space, not the view's.
            setCropRect(new Rect(x, y, x + cropWidth, y + cropHeight));

        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Reached only after a successful open; the null check keeps an existing handler instead
        // of creating a second one.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this);
        }
    }

    /**
     * Null until initCamera completes once; afterwards it keeps the last computed rectangle.
     */
    public Rect getCropRect() {
        return cropRect;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag ensures that a repeated surfaceCreated does not open the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register the callback again instead of opening
        // the camera on a dead surface.
        hasSurface = false;
    }

    public Handler getCaptureHandler() {
        return captureHandler;
    }

    /**
     * Runs only when sound is allowed and no player exists yet. The hardware volume keys are
     * pointed at the music stream the beep uses, and the asset descriptor is closed once its data
     * has been handed to the player.
     */
    private void initBeep() {
        if (playBeep && beepPlayer == null) {
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                beepPlayer.setVolume(0.5f, 0.5f);
                beepPlayer.prepare();
            } catch (IOException e) {
                // On IOException the player is released and nulled, so scans continue silently
                // with only vibration.
                beepPlayer.release();
                beepPlayer = null;
            }
        }
    }

    /**
     * Sound needs both the ringer check and a prepared player; the vibration lasts 200 ms.
     */
    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
        }
    }

    /**
     * Request code 2 is shared by the SN input and history screens. A RESULT_OK from either closes
     * this scanner in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left: //返回页面
                finish();
                break;
            case R.id.layout_right://选择图片
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(mContext, true, true, "photo_device_click", null, null, null, null);
                openImagePicker();
                break;
            case R.id.input_sn_text://输入sn号
                Intent intent = new Intent(DeviceScanActivity.this, DeviceInputSnActivity.class);
                startActivityForResult(intent, 2);
                break;
            case R.id.history_device_text://历史记录的点击事件
                Intent intent1 = new Intent(DeviceScanActivity.this, DeviceHistroyActivity.class);
                startActivityForResult(intent1, 2);
                break;
            case R.id.layout_first://历史记录的点击事件
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(mContext, true, true, "history_device_click", null, null, null, null);
                Intent intent3 = new Intent(DeviceScanActivity.this, DeviceHistroyActivity.class);
                startActivityForResult(intent3, 2);
                break;
            case R.id.layout_second://选择图片
                openImagePicker();
                break;
            case R.id.tv_buy://购买
                LogicServices.getInstance().getEventReportManager().addCommonEventReport(mContext, true, true, "perchuase_device_click", null, null, null, null);
                break;
        }

    }


    /**
     * The result comes back under request code 1. If no activity can handle the pick intent,
     * startActivityForResult throws and a toast is shown instead.
     */
    private void openImagePicker() {
        Intent intent = new Intent();

        /* 开启Pictures画面Type设定为image */

        intent.setType("image/*");
        /* KITKAT及以上使用ACTION_OPEN_DOCUMENT，否则使用ACTION_GET_CONTENT */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }

        /* 取得相片后返回本画面 */

        try {

            startActivityForResult(intent, 1);
        } catch (Exception e) {

            ToastUtils.showLong(this, getStringById(R.string.can_not_find_system_picture));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // A null intent means there is no image Uri to decode, so the result is
                    // dropped.
                    if (data == null) {
                        return;
                    }
                    Uri uri = data.getData();
                    handlePickedImage(uri);
                    break;
                case 2:
                    if (resultCode == RESULT_OK) {
                        finish();
                    }
                default:
                    break;
            }

        }

    }

    private void handlePickedImage(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                picturePath = ImageUtil.getPathFromUri(DeviceScanActivity.this, uri);
                if (TextUtils.isEmpty(picturePath)) {
                    CalroviaApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(DeviceScanActivity.this, getString(R.string.device_find_pic_path_fail));
                        }
                    });

                } else {
                    ImageLoader.getInstance().loadImage("file://" + picturePath, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            Log.e("onLoadingStarted", s);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            Log.e("onLoadingFailed", "" + failReason.getCause());
                            CalroviaApplication.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShort(DeviceScanActivity.this, getString(R.string.device_open_pic_fail));
                                }
                            });
                        }

                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        @MainThread
                        public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                            CalroviaApplication.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Both decoders run on the main thread over the same bitmap.
                                    // The alternate result is preferred, and the raw one is used
                                    // only when the alternate is empty.
                                    String rawResult = new BitmapDecoder(10003).decodeRaw(bitmap);
                                    String altResult = new BitmapDecoder(10003).decodeAlternate(bitmap);
                                    // isDestroyed needs API 17, hence the TargetApi annotation; a
                                    // closed or closing activity skips binding and toasts.
                                    if (!isDestroyed() && !isFinishing()) {
                                        if (!TextUtils.isEmpty(altResult)) {
                                            DeviceBindHelper.bindByScanResult(DeviceScanActivity.this, altResult);
                                            return;
                                        }
                                        if (!TextUtils.isEmpty(rawResult)) {

                                            DeviceBindHelper.bindByScanResult(DeviceScanActivity.this, rawResult);
                                        } else {

                                            ToastUtils.showShort(DeviceScanActivity.this, getString(R.string.device_phont_wrong));
                                        }
                                    }

                                }
                            });

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }


            }
        }).start();
    }

    /**
     * Only the prefix is checked. The rest of the text is not validated as JSON here, and the
     * match is case-sensitive.
     */
    private boolean isCalroviaJson(String ch) {
        if (TextUtils.isEmpty(ch)) return false;
        // Only spaces and "\n" are stripped, and only for this prefix test. For example, {
        // "calrovia": ...} becomes {"calrovia":... and matches. parseChallengeId still parses
        // the unmodified string.
        ch = ch.replace(" ", "");
        ch = ch.replace("\n", "");
        if (ch.startsWith("{\"calrovia\"")) return true;
        return false;
    }

    /**
     * Returns -1 for an empty string, malformed JSON, a missing "calrovia" object or a name other
     * than "challenge". optLong yields 0 when "challengeId" is absent, so callers must treat any
     * value of 0 or less as invalid.
     */
    private long parseChallengeId(String ch) {
        if (TextUtils.isEmpty(ch)) return -1;
        try {
            // For example, {"calrovia":{"name":"challenge","challengeId":42}} returns 42, and the
            // same object with "name":"device" returns -1.
            JSONObject obj = new JSONObject(ch);
            // getJSONObject throws JSONException when "calrovia" is missing or not an object, and
            // execution then falls through to the -1 return.
            JSONObject object = obj.getJSONObject("calrovia");
            String name = object.optString("name");
            if ("challenge".equals(name)) {
                return object.optLong("challengeId");
            }
        } catch (JSONException e) {
        }
        return -1;
    }


    /**
     * 初始化视图
     */
    private void initViews() {

    }

}
