/*
 * Turns on-screen views, bitmaps and ECG records into shareable images or PDFs, hands them to QQ,
 * WeChat or the system share chooser, and asks the server for a share link. For an image share, a
 * view is captured to a bitmap and placed inside an off-screen share layout sized to the screen.
 * That layout is captured again and passed to shareBitmap, which dispatches by share type and may
 * schedule cleanup of saved images. When device sync is disabled, the platform dialogs are skipped
 * and the image goes to the Android chooser through a FileProvider URI. The instance side caches
 * the login user's creation date and device list for getShareUrl until clear() runs, and routes
 * server replies to a ShareResultListener.
 */
package gz.calrovia.lsecg.logic.share.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.foundation.AppContext;
import com.calrovia.utils.AppInfoProvider;
import com.calrovia.logger.Logger;
import com.calrovia.utils.PreferenceHelper;
import com.calrovia.common.display.DpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.AppLocaleUtil;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.ecg.module.EcgBit;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;
import gz.calrovia.lsecg.logic.share.database.module.DeviceInfo;
import gz.calrovia.lsecg.logic.share.protocol.GetShareUrlRequest;
import gz.calrovia.lsecg.logic.share.protocol.GetShareUrlResponse;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.ecg.EcgPdfExporter;
import gz.calrovia.lsecg.utils.AssetFileUtil;
import gz.calrovia.lsecg.utils.BitmapUtils;
import gz.calrovia.lsecg.utils.DatePatterns;
import gz.calrovia.lsecg.utils.DeviceBindHelper;
import gz.calrovia.lsecg.utils.DialogManager;
import gz.calrovia.lsecg.utils.ImageUrlUtil;
import gz.calrovia.lsecg.utils.QqHelper;
import gz.calrovia.lsecg.utils.ScreenUtils;
import gz.calrovia.lsecg.utils.TimeFormatUtils;
import gz.calrovia.lsecg.utils.ToastUtils;
import gz.calrovia.lsecg.utils.WebUrls;
import gz.calrovia.lsecg.utils.WeChatShare;
import gz.calrovia.lsecg.utils.dialog.DialogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Mixes two roles: a logic manager whose instance methods send requests through the base class,
 * and a holder of static share helpers. The static helpers reach the instance through
 * LogicServices only when they need saveViewBitmap.
 */
public class ShareManager extends BaseAppLogicManager implements ShareEventHandler {
    private static final String TAG = ShareManager.class.getSimpleName();
    /**
     * Intent extra key under which getShareUrl stores the share target. processSuccessResponse
     * reads it back from the same Intent and passes it to the listener, using 0 when it is absent.
     */
    public static final String KEY_TARGET = "target";
    public static final String KEY_MODULE = "module";

    //0:无效,  1：分享到QQ 2：分享到微信好友  3:分享到微信朋友圈
    public static final int TYPE_SHARE_TO_QQ_FRIEND = 1;
    /**
     * These values are the type argument for shareBitmap, shareEcgPdf and the resolveShareView
     * overloads. Any other value matches no case in their switches, so nothing is shared.
     */
    public static final int TYPE_SHARE_TO_WECHAT_FRIEND = 2;
    public static final int TYPE_SHARE_TO_WECHAT_MOMENTS = 3;

    public static final String KEY_WEIGHT_NEWEST = "weight_newest";
    public static final String KEY_WEIGHT_SECONDENEW = "weight_secondNew";
    public static final String KEY_WEIGHT_IS_LAST_WEEK = "weight_isLastWeek";

    public static final String KEY_HEART_MAX_HEART_RATE = "heart_maxHeartRate";
    public static final String KEY_HEART_EXETIMECPM = "heart_exetimecpm";
    public static final String KEY_HEART_EXETIMESUP = "heart_exetimesup";
    public static final String KEY_HEART_EXETIMELF = "heart_exetimelf";
    public static final String KEY_MEASUREMENTDATE = "measurementDate";

    public static final String KEY_SPORT_HEART_RATE = "sport_heartrate";
    public static final String KEY_SPORT_TIME = "sport_time";
    public static final String KEY_SPORT_DISTANCE = "sport_distance";

    public static final String KEY_STEP_CALORIES = "step_calories";
    public static final String KEY_STEP_STEP = "step_step";
    public static final String KEY_STEP_DISTANCE = "step_distance";

    public static final String KEY_SLEEP_DURATION = "sleep_duration";
    public static final String KEY_SLEEP_TIME = "sleep_time";

    public static final int SHARE_MODULE_STEP = 1;
    public static final int SHARE_MODULE_WEIGHT = 2;
    public static final int SHARE_MODULE_SLEEP = 3;
    public static final int SHARE_MODULE_HEART = 4;
    public static final int SHARE_MODULE_SPORT = 5;

    /**
     * Preference key holding the millisecond time at which isNeedCleanImage last returned true.
     */
    private static final String KEY_CLEAN_IAMGE_TIME = "clean_image_time";
    private static final String CACHE_FILE_PATH = "";

    /**
     * 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, which is more than Integer.MAX_VALUE
     * (2,147,483,647), so the leading 30L keeps the product in long arithmetic. The value serves
     * both as the interval between cleanup runs and as the minimum age of a file that
     * cleanShareImage deletes.
     */
    private static final long NEED_CLEAN_IMAGE_TIME = 30L * 24 * 3600 * 1000; // 30 天

    /**
     * Index of the next EcgBit that makePdfs exports. It is static, so it persists between batches
     * until initpdfProgress sets it back to 0.
     */
    private static int mProgress;

    //分享的交易号
    private static String sTransaction;

    /**
     * Guard that makes makePdfs return early while an export is in progress. It is set after
     * exportPdf has been called and cleared in both export callbacks.
     */
    private static boolean isMakeingPdf;

    public static void setTransaction(String transaction2) {
        sTransaction = transaction2;
    }

    public static String getTransaction() {
        return sTransaction;
    }

    /**
     * Creation date of the login user, loaded on first use by getUserCreatedDay and kept until
     * clear().
     */
    private Date userCreated = null;
    /**
     * Device list of the login user, loaded lazily by getDeviceName or getDeviceInfoList. Both
     * methods share this cache.
     */
    private List<Device> deviceList = null;

    /**
     * Drops both caches so that the next share-link request reloads the user and the devices from
     * UserManager and DeviceManager.
     */
    public void clear() {
        userCreated = null;
        deviceList = null;
    }

    /**
     * Shares with no date header (time 0) and no crop.
     */
    private static void resolveShareView(final Activity activity, final int type, final View usedShareView, final IUiListener listener) {
        resolveShareView(activity, type, usedShareView, 0L, 0, 0, listener);
    }

    /**
     * A null activity or view returns silently, with no toast. A null capture is not checked here;
     * resolveShareBitmap reports it on the main thread.
     */
    private static void resolveShareView(final Activity activity, final int type, final View usedShareView, final long time, final int cropOffsetX, final int cropOffsetY, final IUiListener listener) {
        if (activity == null || usedShareView == null) {
            return;
        }

        // The capture happens on the caller's thread, at the moment a share option is chosen.
        final Bitmap bitmap = BitmapUtils.captureViewCropped(usedShareView, cropOffsetX, cropOffsetY);

        resolveShareBitmap(activity, type, bitmap, time, cropOffsetX, cropOffsetY, listener);
    }

    /**
     * Wraps an already captured bitmap in the share_content layout, renders that layout
     * off-screen, captures it again and passes the result to shareBitmap. All of this is posted to
     * the main thread because it inflates views and shows toasts.
     */
    private static void resolveShareBitmap(final Activity activity, final int type, final Bitmap usedBitmap, final long time, final int cropOffsetX, final int cropOffsetY,
                                           final IUiListener listener) {
        CalroviaApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (usedBitmap == null) {
                    ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
                    return;
                }
                // The inflated tree has no parent and is never attached to a window; it exists
                // only to be drawn into a bitmap.
                View view = LayoutInflater.from(activity).inflate(R.layout.share_content, null);
                ScrollView slView = (ScrollView) view.findViewById(R.id.sl_view);
                final View usedShareView = view.findViewById(R.id.ll_share_content);
                TextView titleRight = ((TextView) view.findViewById(R.id.tv_title_right));
                // A time of 0 hides the date in the title. Any other value is formatted with the
                // locale's year-month-day pattern.
                if (time == 0L) {
                    titleRight.setVisibility(View.GONE);
                } else {
                    titleRight.setText(new SimpleDateFormat(TimeFormatUtils.getYearMonthDayPattern(), AppLocaleUtil.getDefaultLocale()).format(new Date(time)));
                }

                View imageView = view.findViewById(R.id.ll_share);

                // The image box gets 10dp side margins, and its height is scaled so that the
                // bitmap keeps its aspect ratio in the narrower width. For example, a 1080×1920
                // bitmap with a 30px offset gives 1920 × (1080 − 60) / 1080 = 1813 px. The
                // multiplication comes before the division so that integer division loses less.
                int offset = DpUtil.dp2px(10.0F);
                int height = usedBitmap.getHeight() * (usedBitmap.getWidth() - 2 * offset) / usedBitmap.getWidth();
                LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                pp.setMargins(offset, 0, offset, 0);
                imageView.setLayoutParams(pp);
                imageView.setBackground(new BitmapDrawable(usedBitmap));

                // A detached view has zero size until it is measured and laid out. Forcing exact
                // screen dimensions here gives captureView something to draw.
                int width = DpUtil.getScreenWidth(activity);
                int height1 = DpUtil.getScreenHeight(activity);
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height1, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, width, height1);
                try {
                    // Only the ll_share_content subtree is captured, so the image is as tall as
                    // the content rather than the full screen.
                    final Bitmap shareBitmap = BitmapUtils.captureView(usedShareView);
                    if (shareBitmap == null) {
                        ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
                        return;
                    }
                    shareBitmap(activity, type, shareBitmap, listener);
                    // Closes the share dialog and any other dialogs from DialogManager once the
                    // bitmap has been handed to the target app.
                    DialogManager.getInstance().dismissAll();
                } catch (Throwable e) {
                    ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
                    DialogManager.getInstance().dismissAll();
                }
            }
        });
    }

    /**
     * 分享运动 显示设备（手环，体重称）
     */
    private static void resolveShareView(final Activity activity, final int type, final int target, final View usedShareView, final long time, final int cropOffsetX,
                                         final int cropOffsetY, final IUiListener listener) {
        // Everything in this variant runs on the calling thread, including the blocking avatar
        // download, whereas resolveShareBitmap posts its work to the main thread. Here a null
        // capture is reported at once with a toast.
        if (activity == null || usedShareView == null) {
            return;
        }

        final Bitmap bitmap = BitmapUtils.captureViewCropped(usedShareView, cropOffsetX, cropOffsetY);
        if (bitmap == null) {
            ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
            return;
        }

        // This sport layout surrounds the captured image with the date, the user's avatar and
        // name, a device label and a QR code.
        View view = LayoutInflater.from(activity).inflate(R.layout.share_content_sport, null);
        final View usedShareContentView = view.findViewById(R.id.ll_share_content);
        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        tvDate.setText(AppInfoProvider.formatTime(new SimpleDateFormat("yyyy/MM/dd HH:mm"),
                time));

        View imageView = view.findViewById(R.id.ll_share);

        // The image box uses the bitmap's raw height, with no aspect scaling for the 10dp margins.
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bitmap.getHeight());
        pp.setMargins(DpUtil.dp2px(10.0F), 0, DpUtil.dp2px(10.0F), 0);
        imageView.setLayoutParams(pp);
        imageView.setBackground(new BitmapDrawable(imageView.getContext().getResources(), bitmap));
        ImageView imUserHead = (ImageView) view.findViewById(R.id.fm_avatar_riv);
        TextView tvUserName = (TextView) view.findViewById(R.id.tvName);

        // The avatar and name are filled only when a login user is found; otherwise they keep the
        // layout defaults.
        User mUser = UserManager.getInstance().getUser(CalroviaApplication.getLoginUserId2());
        if (mUser != null) {
            if (TextUtils.isEmpty(mUser.getHeadImg())) {
                imUserHead.setImageResource(R.mipmap.img_head);
            } else {
                String url = ImageUrlUtil.getFullUrl(mUser.getHeadImg());
                // loadImageSync blocks until the image loads or fails. A null result falls back to
                // the default head image.
                Bitmap mHeadBitmap = ImageLoader.getInstance()
                        .loadImageSync(url);
                if (mHeadBitmap != null) {
                    imUserHead.setImageBitmap(mHeadBitmap);
                } else {
                    imUserHead.setImageResource(R.mipmap.img_head);
                }
            }
            tvUserName.setText(mUser.getName());
        }

        TextView tvSportType = (TextView) view.findViewById(R.id.tvSportType);
        TextView tvDevice = (TextView) view.findViewById(R.id.tvDeviceName);
        tvSportType.setBackground(activity.getResources().getDrawable(R.drawable.sport_type_run_bg));
        TextView tvshaer = (TextView) view.findViewById(R.id.tvShareType);
        tvshaer.setText(activity.getString(R.string.sport_detais));

        TextView text_qr = (TextView) view.findViewById(R.id.tv_qrcode);
        ImageView qrImage = (ImageView) view.findViewById(R.id.iv_qrcode);
        Device device = DeviceManager.getInstance().getCurrentDevice(CalroviaApplication.getLoginUserId2());
        // With no current device, the QR code encodes the base URL plus "none", the caption uses
        // the bracelet string, and the device label shows the phone. Otherwise the device model is
        // appended to the URL, and the device name is used in both the caption and the label. Both
        // QR codes are 100dp square.
        if (device == null) {
            int qrWidth = ScreenUtils.dp2px(activity, 100);
            int qrHeight = ScreenUtils.dp2px(activity, 100);
            Bitmap qrBitmap = DeviceBindHelper.createQrCode(
                    WebUrls.QRCODE_URL + "none", qrWidth, qrHeight);
            qrImage.setImageBitmap(qrBitmap);
            text_qr.setText(activity.getString(R.string.mambo_2_n,
                    activity.getString(R.string.calrovia_bracelet)));
            //显示默认设备：手机
            ScreenUtils.setLeftDrawable(activity, tvDevice, R.mipmap.icon_phone_gary);
            tvDevice.setText(R.string.mobile);
        } else {
            int qrWidth = ScreenUtils.dp2px(activity, 100);
            int qrHeight = ScreenUtils.dp2px(activity, 100);
            Bitmap qrBitmap = DeviceBindHelper.createQrCode(WebUrls.QRCODE_URL + device.getModel(), qrWidth, qrHeight);
            qrImage.setImageBitmap(qrBitmap);
            text_qr.setText(activity.getString(R.string.mambo_2_n, device.getName()));
            //显示设备图像名称
            ScreenUtils.setLeftDrawable(activity, tvDevice, R.mipmap.icon_wristbands_gary);
            tvDevice.setText(device.getName());
        }

        // Same off-screen measure and layout step as in resolveShareBitmap, so the detached layout
        // has a size before it is captured.
        int width = DpUtil.getScreenWidth(activity);
        int height1 = DpUtil.getScreenHeight(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height1, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height1);
        try {

            final Bitmap shareBitmap = BitmapUtils.captureView(usedShareContentView);
            if (shareBitmap == null) {
                ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
                return;
            }
            shareBitmap(activity, type, shareBitmap, listener);
        } catch (Throwable e) {
            ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
        }
    }

    /**
     * On KitKat and later, the capture is cropped at the top by ScreenUtils.getTopOffset. Earlier
     * versions capture the view uncropped.
     */
    public static void showShareOffsetDialog(final Activity activity, final View view, final long time, final IUiListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            showShareDialog(activity, view, time, 0, ScreenUtils.getTopOffset(activity), listener);
        } else {
            showShareDialog(activity, view, time, listener);
        }
    }

    /**
     * A null activity or view returns silently.
     */
    public static void showShareDialog(final Activity activity, final View view, final long time, final int cropOffsetX, final int cropOffsetY, final IUiListener listener) {
        if (activity == null || view == null) {
            return;
        }

        // With device sync disabled, no platform dialog is shown. The view is captured immediately
        // and shared through the Android chooser by shareIntl.
        if (!CalroviaApplication.isDeviceSyncEnabled()) {
            Bitmap captureViewCropped = BitmapUtils.captureViewCropped(view, cropOffsetX, cropOffsetY);
            shareIntl(activity, captureViewCropped, time);
            return;
        }

        // In the dialog path, the capture is delayed until a platform is tapped. Cancel is
        // forwarded to listener.onCancel when a listener is given.
        DialogFactory.getInstance().showShareDialog(activity, new DialogFactory.ShareDialogListener() {
            @Override
            public void onShareWechatClick() {
                resolveShareView(activity, TYPE_SHARE_TO_WECHAT_FRIEND, view, time, cropOffsetX, cropOffsetY, listener);
            }

            @Override
            public void onShareWechatMomentsClick() {
                resolveShareView(activity, TYPE_SHARE_TO_WECHAT_MOMENTS, view, time, cropOffsetX, cropOffsetY, listener);
            }

            @Override
            public void onShareQQClick() {
                resolveShareView(activity, TYPE_SHARE_TO_QQ_FRIEND, view, time, cropOffsetX, cropOffsetY, listener);
            }

            @Override
            public void onShareCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * QQ和微信分享时使用运动分享布局，显示绑定设备的型号图像和名称
     */
    public static void showShareDialog(final Activity activity, final View view, final long time, final int cropOffsetX, final int cropOffsetY,
                                       final int type, final IUiListener listener) {
        // Same flow as the six-argument overload, but the QQ and WeChat choices render through the
        // sport layout, with `type` passed as its target. The no-sync branch still uses the plain
        // layout in shareIntl.
        if (activity == null || view == null) {
            return;
        }

        if (!CalroviaApplication.isDeviceSyncEnabled()) {
            Bitmap captureViewCropped = BitmapUtils.captureViewCropped(view, cropOffsetX, cropOffsetY);
            shareIntl(activity, captureViewCropped, time);
            return;
        }

        DialogFactory.getInstance().showShareDialog(activity, new DialogFactory.ShareDialogListener() {
            @Override
            public void onShareWechatClick() {
                resolveShareView(activity, TYPE_SHARE_TO_WECHAT_FRIEND, type, view, time, cropOffsetX, cropOffsetY, listener);
            }

            @Override
            public void onShareWechatMomentsClick() {
                resolveShareView(activity, TYPE_SHARE_TO_WECHAT_MOMENTS, type, view, time, cropOffsetX, cropOffsetY, listener);
            }

            @Override
            public void onShareQQClick() {
                resolveShareView(activity, TYPE_SHARE_TO_QQ_FRIEND, type, view, time, cropOffsetX, cropOffsetY, listener);
            }

            @Override
            public void onShareCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Shares the whole view with no date and no crop.
     */
    public static void showShareDialog(Activity activity, View view, IUiListener listener) {
        showShareDialog(activity, view, 0L, 0, 0, listener);
    }

    /**
     * Shares with a date header but no crop.
     */
    public static void showShareDialog(Activity activity, View view, long time, IUiListener listener) {
        showShareDialog(activity, view, time, 0, 0, listener);
    }

    /**
     * Takes a bitmap that is already captured, so every route below uses crop offsets of 0.
     */
    public static void showShareDialog(final Activity activity, final Bitmap captureViewCropped, final long time, final IUiListener listener) {
        if (activity == null || captureViewCropped == null) {
            ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
            return;
        }

        // Without device sync, the bitmap goes straight to the Android chooser, as in the
        // view-based overloads.
        if (!CalroviaApplication.isDeviceSyncEnabled()) {
            shareIntl(activity, captureViewCropped, time);
            return;
        }

        DialogFactory.getInstance().showShareDialog(activity, new DialogFactory.ShareDialogListener() {
            @Override
            public void onShareWechatClick() {
                resolveShareBitmap(activity, TYPE_SHARE_TO_WECHAT_FRIEND, captureViewCropped, time, 0, 0, listener);
            }

            @Override
            public void onShareWechatMomentsClick() {
                resolveShareBitmap(activity, TYPE_SHARE_TO_WECHAT_MOMENTS, captureViewCropped, time, 0, 0, listener);
            }

            @Override
            public void onShareQQClick() {
                resolveShareBitmap(activity, TYPE_SHARE_TO_QQ_FRIEND, captureViewCropped, time, 0, 0, listener);
            }

            @Override
            public void onShareCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Builds the same plain share layout as resolveShareBitmap, but does so synchronously on the
     * calling thread. It then saves the layout as a JPEG and offers it to any app through the
     * Android share chooser.
     */
    private static void shareIntl(Activity activity, Bitmap usedBitmap, long time) {
        if (activity == null || usedBitmap == null) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.share_content, null);
        ScrollView slView = (ScrollView) view.findViewById(R.id.sl_view);
        final View usedShareView = view.findViewById(R.id.ll_share_content);
        TextView titleRight = ((TextView) view.findViewById(R.id.tv_title_right));
        // A time of 0 hides the date header, as in resolveShareBitmap.
        if (time == 0L) {
            titleRight.setVisibility(View.GONE);
        } else {
            titleRight.setText(new SimpleDateFormat(TimeFormatUtils.getYearMonthDayPattern(), AppLocaleUtil.getDefaultLocale()).format(new Date(time)));
        }

        View imageView = view.findViewById(R.id.ll_share);

        // The height scaling here is the same as in resolveShareBitmap: bitmap height × (width − 2
        // × 10dp) / width.
        int offset = DpUtil.dp2px(10.0F);
        int height = usedBitmap.getHeight() * (usedBitmap.getWidth() - 2 * offset) / usedBitmap.getWidth();
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        pp.setMargins(offset, 0, offset, 0);
        imageView.setLayoutParams(pp);
        imageView.setBackground(new BitmapDrawable(usedBitmap));

        // The detached layout must be measured and laid out at screen size before captureView can
        // draw it.
        int width = DpUtil.getScreenWidth(activity);
        int height1 = DpUtil.getScreenHeight(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height1, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height1);

        try {
            final Bitmap shareBitmap = BitmapUtils.captureView(usedShareView);
            if (shareBitmap == null) {
                ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
                return;
            }

            // The file name is fixed, so each share overwrites the previous share.jpg.
            // getExternalFilesDir may return null when external storage is unavailable. The
            // resulting NullPointerException lands in the Throwable catch and shows the failure
            // toast.
            String path = activity.getExternalFilesDir(null).getAbsolutePath() + File.separator + "share.jpg";
            BitmapUtils.saveJpeg(shareBitmap, path);
            // FileProvider turns the file into a content URI. The authority must match a declared
            // provider whose paths cover this directory; otherwise getUriForFile throws, and the
            // failure toast is shown.
            Uri uri = FileProvider.getUriForFile(activity, BaseActivity.getFileProviderName(activity), new File(path));

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");

            activity.startActivity(Intent.createChooser(intent, null));

            DialogManager.getInstance().dismissAll();

        } catch (Throwable e) {
            ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
            DialogManager.getInstance().dismissAll();
        }
    }

    /**
     * Shares the given bitmap as it is, without wrapping it in a share layout, through the same
     * fixed share.jpg file and chooser as shareIntl. Only Exception is caught here, so an Error
     * thrown while the JPEG is written propagates to the caller.
     */
    public static void shareIntlBitmap(Activity activity, Bitmap bitmap) {
        if (bitmap == null) {
            ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
            return;
        }

        try {
            String path = activity.getExternalFilesDir(null).getAbsolutePath() + File.separator + "share.jpg";
            BitmapUtils.saveJpeg(bitmap, path);
            Uri uri = FileProvider.getUriForFile(activity, BaseActivity.getFileProviderName(activity), new File(path));

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");

            activity.startActivity(Intent.createChooser(intent, null));

            DialogManager.getInstance().dismissAll();

        } catch (Exception e) {
            ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
        }
    }

    /**
     * 判断微信和QQ是否安装
     */
    public static boolean isSupportShare() {
        // Returns true when either app is installed. shareView passes this check when only one app
        // is present, and shareBitmap then checks the specific app for the chosen type.
        return QqHelper.getInstance().isQqInstalled() || WeChatShare.getInstance().isWeChatInstalled();
    }

    /**
     * 分享bitmap
     * 1  QQ
     * 2  WX
     * 3  WX_TIMELINE
     */
    public static void shareBitmap(Activity activity, int type, final Bitmap bitmap, IUiListener listener) {

        // A null activity or bitmap returns silently, without a toast and without a cleanup check.
        if (activity == null || bitmap == null) {
            return;
        }

        switch (type) {
            case TYPE_SHARE_TO_QQ_FRIEND: {

                // Returning here, rather than breaking, skips the cleanup check below.
                if (!QqHelper.getInstance().isQqInstalled()) {
                    ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_qq_not_installed));
                    return;
                }

                // The QQ route needs a file path, so the bitmap is saved under a unique name in
                // the share image directory through the instance's saveViewBitmap. The WeChat
                // routes pass the bitmap object itself.
                String imagePath = LogicServices.getInstance().getShareManager().saveViewBitmap(bitmap);
                // isEmpty covers both outcomes of saveViewBitmap: null when there is no bitmap,
                // and "" when writing fails.
                if (TextUtils.isEmpty(imagePath)) {
                    ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
                    // Uses break rather than return, so the cleanup check below still runs after a
                    // failed save.
                    break;
                }
                QqHelper.getInstance().shareImageToQq(activity, imagePath, listener);

                break;
            }

            case TYPE_SHARE_TO_WECHAT_FRIEND: {
                if (!WeChatShare.getInstance().isWeChatInstalled()) {
                    ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_wechat_not_installed));
                    return;
                }
                WeChatShare.getInstance().shareImage(null, null, bitmap);
                break;
            }
            case TYPE_SHARE_TO_WECHAT_MOMENTS: {
                if (!WeChatShare.getInstance().isWeChatInstalled()) {
                    ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_wechat_not_installed));
                    return;
                }
                WeChatShare.getInstance().shareImageToTimeline(null, null, bitmap);

                break;
            }
        }

        // isNeedCleanImage returns true at most once per 30-day interval. The deletion runs 20
        // seconds later on AppContext's handler. Files younger than 30 days are never removed, so
        // an image saved by this call is not among the files deleted.
        if (isNeedCleanImage()) {
            AppContext.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cleanShareImage();
                }
            }, 20 * 1000L);
        }
    }

    /**
     * Returns false when there is no application instance. When it returns true, it also stores
     * the current time, so the next call within 30 days returns false. For example, with the last
     * run stored 31 days ago, 31 days > 30 days, so it records now and returns true; 14 days later
     * it returns false.
     */
    private static boolean isNeedCleanImage() {
        if (CalroviaApplication.getInstance() == null) {
            return false;
        }
        long cleanTime = PreferenceHelper.getLong(CalroviaApplication.getInstance(), KEY_CLEAN_IAMGE_TIME);
        long now = System.currentTimeMillis();
        if ((now - cleanTime) > NEED_CLEAN_IMAGE_TIME) {
            PreferenceHelper.putLong(CalroviaApplication.getInstance(), KEY_CLEAN_IAMGE_TIME, now);
            return true;
        }

        return false;
    }

    /**
     * Prunes the share image directory that saveViewBitmap writes to. It acts only when the
     * directory holds at least 15 entries, and then deletes only names ending in "jpg" that are
     * more than 30 days old. For example, with 20 files of which 5 are old JPEGs, those 5 are
     * deleted and 15 remain.
     */
    private static void cleanShareImage() {
        Log.i("QUILL", "ShareManager cleanShareImage ");
        String path = AssetFileUtil.getShareImagePath();

        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        if (!file.isDirectory()) {
            return;
        }

        File[] files = file.listFiles();

        if (files == null) {
            return;
        }

        // The count includes every entry in the directory, including subdirectories and files that
        // are not JPEGs.
        if (files.length < 15) {
            return;
        }

        long now = System.currentTimeMillis();
        List<File> deleleFiles = new ArrayList<File>();
        for (File f : files) {
            if (!f.exists()) {
                continue;
            }

            // A file modified exactly 30 days ago is kept; it must be strictly older to be
            // deleted.
            if ((now - f.lastModified()) <= NEED_CLEAN_IMAGE_TIME) {
                continue;
            }

            // The suffix test is "jpg" without a dot. Every name produced by saveViewBitmap ends
            // in ".jpg" and so matches.
            if (f.getName() == null || !f.getName().endsWith("jpg")) {
                continue;
            }

            deleleFiles.add(f);

        }

        // Files are collected first and deleted in a second pass, so the array is not changed
        // while the first loop runs.
        for (File f : deleleFiles) {
            Log.i("QUILL", "ShareManager cleanShareImage file = " + f.getName());
            f.delete();
        }

    }

    /**
     * @param type 1  QQ  2  WX   3 WX_TIMELINE
     */
    public static void shareView(Activity activity, int type, View contentView, IUiListener listener) {
        // Captures the whole view with no crop and no share layout, then passes the bitmap to
        // shareBitmap. A null activity or view returns silently.
        if (activity == null || contentView == null) {
            return;
        }

        if (!isSupportShare()) {
            ToastUtils.showToast(activity, activity.getResources().getString(R.string.qq_or_wechat_not_installed));
            return;
        }

        Bitmap bitmap = BitmapUtils.captureView(contentView);
        if (bitmap == null) {
            // This toast takes its string from the application's resources rather than the
            // activity's.
            ToastUtils.showToast(activity, CalroviaApplication.getInstance().getResources().getString(R.string.share_failed));
            return;
        }

        shareBitmap(activity, type, bitmap, listener);
    }

    /**
     * 提交分享记录，获取分享链接
     *
     * @param dataType      type
     * @param transcationId 交易号
     * @param object        分享数据
     * @param target        type
     * @param listener      response
     */
    public void getShareUrl(int dataType, String transcationId, Object object, int target, ShareResultListener listener) {
        // Assumes a logged-in user; a null user would throw here.
        User user = UserManager.getInstance().getLoginUser();
        String headImageUrl = user.getHeadImg();
        String userName = user.getName();
        // The first ten characters of the transaction id are used as the share date. They must
        // follow DatePatterns.getDatePattern(), because getUserCreatedDay parses them with that
        // pattern. An id shorter than ten characters throws StringIndexOutOfBoundsException.
        String shareDate = transcationId.substring(0, 10);  // may format exception
        int userCreatedDays = getUserCreatedDay(shareDate);
        // Data type 2 (SHARE_MODULE_WEIGHT) asks for a weight device name; every other type
        // asks for a pedometer.
        String deviceName = dataType == 2 ? getDeviceName(false) : getDeviceName(true);

        // Every device of the login user is sent with the request, reduced to its name and model.
        List<DeviceInfo> deviceInfoList = getDeviceInfoList();

        GetShareUrlRequest request = new GetShareUrlRequest(dataType, headImageUrl, userName, shareDate, userCreatedDays,
                deviceName, deviceInfoList, object);
        // The target travels in this Intent, passed to sendRequest as dataIntent, and comes back
        // in processSuccessResponse under KEY_TARGET.
        Intent intent = new Intent();
        intent.putExtra(KEY_TARGET, target);
        sendRequest(request, listener, null, intent);
    }

    /**
     * Returns an empty list, never null, when DeviceManager returns no list. Each entry copies
     * only the device's name and model.
     */
    private List<DeviceInfo> getDeviceInfoList() {
        if (deviceList == null) {
            deviceList = DeviceManager.getInstance().getDeviceList(UserManager.getInstance().getLoginUserId());
        }

        List<DeviceInfo> deviceInfoList = new ArrayList<>();
        if (deviceList == null) {
            return deviceInfoList;
        }

        for (Device device : deviceList) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.deviceName = device.getName();
            deviceInfo.deviceModel = device.getModel();
            deviceInfoList.add(deviceInfo);
        }

        return deviceInfoList;
    }

    /**
     * Returns "--" when there is no device list or no device of the requested kind.
     */
    public String getDeviceName(final boolean needPedometer) {
        if (deviceList == null) {
            deviceList = DeviceManager.getInstance().getDeviceList(UserManager.getInstance().getLoginUserId());
        }

        if (deviceList == null) {
            return "--";
        }

        // The first matching device wins, so list order decides the name. With needPedometer
        // true, the first pedometer matches. With false, the first weight device matches.
        for (final Device device : deviceList) {
            // 判断是否步数
            if (needPedometer && device.isPedometer()) {
                return device.getName();
            }

            // 判断是体脂
            if (!needPedometer && device.isWeight()) {
                return device.getName();
            }
        }

        return "--";
    }

    /**
     * @param shareDate format dateformat
     * @return 注册后的第几天，shareDate为空时返回 -1
     */

    public int getUserCreatedDay(String shareDate) {
        // An empty or null date gives -1 without touching the user cache.
        if (TextUtils.isEmpty(shareDate)) {
            return -1;
        }

        Date shareTime = AppInfoProvider.parseDate(new SimpleDateFormat(DatePatterns.getDatePattern()), shareDate);

        if (userCreated == null) {
            userCreated = getUserCreated();
        }

        // The creation time is moved to the start of its day, so a share on the creation day
        // counts as day 1 whatever the time of registration.
        Date userCreatedDate = AppInfoProvider.getDayStart(userCreated);

        // 1000 × 3600 × 24 = 86,400,000 fits in an int, and the long difference is divided by it,
        // truncating toward zero. For example, a share date nine days after the creation day start
        // gives 9 × 86,400,000 / 86,400,000 + 1 = 10. A share date one day before gives −1 + 1 =
        // 0.
        int days = (int) ((shareTime.getTime() - userCreatedDate.getTime()) / (1000 * 3600 * 24)) + 1;
        return days;
    }

    /**
     * Reads the creation date from the login user, writes it into the cache and returns it. It
     * throws if there is no login user.
     */
    private Date getUserCreated() {
        userCreated = UserManager.getInstance().getLoginUser().getCreated();
        return userCreated;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the share image directory, creating the
     * directory if needed, and returns the absolute path. It returns null for a null bitmap and ""
     * when writing fails, so callers must check for both. These files are what cleanShareImage
     * later prunes.
     */
    public String saveViewBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file;
        {

            try {
                String path = AssetFileUtil.getShareImagePath();

                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // A random UUID gives each share its own file, unlike the fixed share.jpg used by
                // the chooser routes.
                String fileName = "share" + UUID.randomUUID() + ".jpg";
                file = new File(path, fileName);
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream out;
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                Logger.log(TAG, "file saveViewBitmap ioexception");
                e.printStackTrace();
                return "";
            } catch (Throwable e) {
                Logger.log(TAG, "file saveViewBitmap e = " + e.getMessage());
                e.printStackTrace();
                return "";
            }
        }

        return file.getAbsolutePath();
    }

    /**
     * Runs the base handling first, then casts the callback to ShareResultListener. Every request
     * sent by this manager must therefore carry such a listener, or the cast throws
     * ClassCastException. Nothing happens when the response or listener is null.
     */
    @Override
    protected void processFailResponse(BaseResponse failResponse, LogicCallback listener, String url, Intent dataIntent) {
        super.processFailResponse(failResponse, listener, url, dataIntent);
        if (failResponse == null || listener == null) {
            return;
        }

        ((ShareResultListener) listener).onFailure(failResponse.getErrorCode(), failResponse.getErrorMsg());

    }

    /**
     * Reports success only for a GetShareUrlResponse with a listener, passing the share URL and
     * the target stored by getShareUrl. dataIntent is read without a null check; getShareUrl
     * always supplies one.
     */
    @Override
    protected void processSuccessResponse(BaseResponse successResponse, LogicCallback listener, String url, Intent dataIntent) {
        super.processSuccessResponse(successResponse, listener, url, dataIntent);
        if (successResponse == null || !(successResponse instanceof GetShareUrlResponse) || listener == null) {
            return;
        }

        ((ShareResultListener) listener).onSuccess(((GetShareUrlResponse) successResponse).shareUrl, dataIntent.getIntExtra(KEY_TARGET, 0));
    }

    /**
     * Returns the ShareReportUtil singleton that addShareEvent uses to report a share to the
     * server.
     */
    public ShareReportUtil getShareReportUtil() {
        return ShareReportUtil.getInstance();
    }

    @Override
    public void addShareEvent(Context context) {
        getShareReportUtil().reportShareEvent(context);
    }

    /**
     * Produces a bitmap of the whole scrollable page, not just the visible part. When the wrapper
     * holds a platform WebView, captureWebView does the work. Otherwise the inner view is scrolled
     * one screen at a time and drawn into a single bitmap. It returns null only on
     * OutOfMemoryError; other exceptions reach the caller.
     */
    public static Bitmap captureX5WebView(WebView view) {
        try {
            if(view.getView() instanceof android.webkit.WebView){
                return captureWebView((android.webkit.WebView)view.getView());
            }
            final View view2 = view.getView();

            view2.setDrawingCacheEnabled(true);
            view2.buildDrawingCache();
            //计算出当前Webview 对应的缩放比例
            final float mCurrentScale = view.getScale();
            //获得可滚动范围的总高度
            final int h = (int) (view.getContentHeight() * mCurrentScale + DpUtil.dp2px(1.0f));
            //创建一个bitmap用来作内容截图
            Bitmap bitmap = Bitmap.createBitmap(view.getContentWidth(), h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bitmap, 0, h, new Paint());
            //获得可视区域的高度
            float mVisibleHeight = view.getHeight();
            //需要绘制的屏数
            int count = (int) (h / mVisibleHeight + 1);
            //保留原始的滚动位置
            float ch = view2.getScrollY();
            for (int i = 0; i < count; i++) {
                view2.scrollTo(0, (int) Math.min(i * mVisibleHeight, h));
                view2.draw(canvas);
            }
            //恢复原始的top位置
            view2.scrollTo(0, (int) ch);
            view2.setDrawingCacheEnabled(false);
            view2.destroyDrawingCache();
            return bitmap;

        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Captures the full content height of a platform WebView. Bitmaps use RGB_565, which has no
     * alpha and takes two bytes per pixel. It returns null on OutOfMemoryError, or when the
     * picture has zero width or height.
     */
    public static Bitmap captureWebView(android.webkit.WebView view){
        try {
            if(Build.VERSION.SDK_INT >= 21) {
                float mCurrentScale = view.getScale();
                // The content height is multiplied by the zoom scale to get pixels. For example,
                // content 1500 tall at scale 2.0 gives a 3000 px bitmap, as wide as the view.
                int mFullHeight = (int) (view.getContentHeight() * mCurrentScale);
                //creat a mBitmap as the cache for the web content
                Bitmap b = Bitmap.createBitmap(view.getWidth(), mFullHeight, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(b);
                view.draw(canvas);
                return b;
            }else {
                // Below API 21, the page is recorded as a Picture and played back into a bitmap of
                // the picture's own size.
                Picture picture = view.capturePicture();
                int width = picture.getWidth();
                int height = picture.getHeight();
                if(width > 0 && height > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    picture.draw(canvas);
                    return bitmap;
                }
            }

        }catch (OutOfMemoryError e){}
        return null;
    }

    /**生成Ecg的分享dialog*/
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void showShareDialog(final Activity activity, final EcgRecord record, final boolean isTwelvemode, final IUiListener listener) {
        // Unlike the image dialogs, this returns without any fallback when device sync is
        // disabled. Each platform choice goes to shareEcgPdf, and cancel is forwarded to
        // listener.onCancel.
        if (activity == null){
            return;
        }

        if (!CalroviaApplication.isDeviceSyncEnabled()) {
            return;
        }

        DialogFactory.getInstance().showEcgShareDialog(activity, new DialogFactory.ShareDialogListener() {
            @Override
            public void onShareWechatClick() {
                shareEcgPdf(activity, TYPE_SHARE_TO_WECHAT_FRIEND, record, isTwelvemode, listener);
            }

            @Override
            public void onShareWechatMomentsClick() {
                shareEcgPdf(activity, TYPE_SHARE_TO_WECHAT_MOMENTS, record, isTwelvemode, listener);
            }

            @Override
            public void onShareQQClick() {
                shareEcgPdf(activity, TYPE_SHARE_TO_QQ_FRIEND, record, isTwelvemode, listener);
            }

            @Override
            public void onShareCancel() {
                if (null != listener) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Exports the whole record as a PDF (the bit is null) and acts on the chosen type once the
     * export succeeds. Open dialogs are dismissed first, so that the loading dialog is the current
     * one. A null activity or record returns before anything is shown.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void shareEcgPdf(final Activity activity, final int type, EcgRecord record, boolean isTwelvemode, final IUiListener listener){
        if (activity == null || record == null){
            return;
        }

        DialogManager.getInstance().dismissAll();
        DialogManager.getInstance().showLoadingDialog(activity);
        EcgPdfExporter exporter = new EcgPdfExporter();
        exporter.exportPdf(record, null, isTwelvemode, new EcgPdfExporter.PdfExportListener() {
            @Override
            public void onSuccess(String filePath) {
                // Closes the loading dialog before any toast or chooser appears.
                DialogManager.getInstance().dismissCurrentDialog();

                switch (type){
                    case TYPE_SHARE_TO_QQ_FRIEND: {
                        if (!QqHelper.getInstance().isQqInstalled()) {
                            ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_qq_not_installed));
                            return;
                        }

                        if (TextUtils.isEmpty(filePath)) {
                            ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
                            break;
                        }
                        break;
                    }

                    case TYPE_SHARE_TO_WECHAT_FRIEND: {
                        if (!WeChatShare.getInstance().isWeChatInstalled()) {
                            ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_wechat_not_installed));
                            return;
                        }
                        break;
                    }
                    case TYPE_SHARE_TO_WECHAT_MOMENTS: {
                        try {
                            Uri uri = FileProvider.getUriForFile(activity, BaseActivity.getFileProviderName(activity), new File(filePath));

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.setType("*/*");

                            activity.startActivity(Intent.createChooser(intent, null));
                            DialogManager.getInstance().dismissAll();

                        } catch (Exception e) {
                            ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
                        }
                        break;
                    }
                }

            }

            @Override
            public void onError(String error, int code) {
                // Closes the loading dialog, then shows the failure toast; the error text and code
                // are not shown to the user.
                DialogManager.getInstance().dismissCurrentDialog();
                ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
            }
        });
    }

    /**
     * 生成ECGbit的pdf并分享
     * @param activity
     * @param record  : ecgrecord
     * @param bit : ecgbit
     * @param isTwelvemode  : 是否是十二导联模式
     * @param listener
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void showECGShareDialog(final Activity activity, final EcgRecord record, final EcgBit bit, final boolean isTwelvemode, final IUiListener listener) {
        // Exports the record together with one bit as a PDF and goes straight to the Android
        // chooser with application/pdf, with no platform selection dialog. It does nothing when
        // the activity is null or device sync is disabled.
        if (activity == null){
            return;
        }

        if (!CalroviaApplication.isDeviceSyncEnabled()) {
            return;
        }

        DialogManager.getInstance().showLoadingDialog(activity);
        EcgPdfExporter exporter = new EcgPdfExporter();
        exporter.exportPdf(record, bit, isTwelvemode, new EcgPdfExporter.PdfExportListener() {
            @Override
            public void onSuccess(String filePath) {
                DialogManager.getInstance().dismissCurrentDialog();
                try {
                    // This path shares a content URI from FileProvider, with the authority from
                    // BaseActivity.getFileProviderName, as the image and moments paths do.
                    Uri uri = FileProvider.getUriForFile(activity, BaseActivity.getFileProviderName(activity), new File(filePath));

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("application/pdf");

                    activity.startActivity(Intent.createChooser(intent, null));
                    DialogManager.getInstance().dismissAll();

                } catch (Exception e) {
                    ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
                }
            }

            @Override
            public void onError(String error, int code) {
                DialogManager.getInstance().dismissCurrentDialog();
                ToastUtils.showToast(activity, activity.getResources().getString(R.string.share_failed));
            }
        });



    }



    /**
     * Exports the bits one after another, each as its own PDF. Each success advances mProgress,
     * reports the new count through listener.onComplete and calls makePdfs again for the next bit.
     * For example, with three bits and progress 0, the listener receives 1, 2 and 3, and the
     * fourth call stops because 3 >= 3. An error stops the chain and reports a UiError carrying
     * the exporter's code and message. Both the list and the listener must be non-null.
     */
    public static  void makePdfs(final EcgRecord record, final List<EcgBit> ecgBits, final boolean isTwelvemode, final IUiListener listener){
        // Rejects a new call while an export started by this method has not yet called back.
        if (isMakeingPdf){
            return;
        }

        // An empty list ends at once without any callback to the listener.
        if (ecgBits.size() == 0){
            isMakeingPdf = false;
            return;
        }

        // Also ends without a callback. A batch that starts with mProgress left at or beyond the
        // list size exports nothing, so initpdfProgress must run before each new batch.
        if (mProgress >= ecgBits.size()){
            isMakeingPdf = false;
            return;
        }

        EcgPdfExporter exporter = new EcgPdfExporter();
        exporter.exportPdf(record,ecgBits.get(mProgress), isTwelvemode, new EcgPdfExporter.PdfExportListener() {
            @Override
            public void onSuccess(String filePath) {
                // The counter is static, so it is shared by every batch that runs through this
                // method.
                mProgress += 1;
                listener.onComplete(mProgress);
                // The flag is cleared before the recursive call; otherwise the guard would reject
                // the next export.
                isMakeingPdf =false;
                makePdfs(record,ecgBits,isTwelvemode,listener);
            }

            @Override
            public void onError(String error, int code) {
                isMakeingPdf = false;
                listener.onError(new UiError(code, error, error));
            }
        });
        // Marks an export as in progress after the export request has been made.
        isMakeingPdf =true;
    }



    /**
     * Restarts makePdfs at the first bit of the next list it is given.
     */
    public static void initpdfProgress(){
        mProgress = 0;
    }
}
