/*
 * Static helpers for binding devices and for showing them. A scanned QR string or a typed serial
 * goes to a DeviceManager lookup. On a hit, the device passes the already-bound and per-user limit
 * checks, and then opens the bind-success or connect screen, or shows a toast. The loading dialog
 * shown before the lookup is DialogManager's current dialog, so the bind paths close it through
 * dismissCurrentDialog before they finish the calling activity. The other members draw QR bitmaps,
 * map sale types and battery levels to icons, compare firmware version strings and keep the active
 * pedometer id in app properties.
 */
package gz.calrovia.lsecg.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.calrovia.component.devicemanager.callback.DeviceLookupCallback;
import com.calrovia.component.devicemanager.constant.DeviceType;
import com.calrovia.component.devicemanager.constant.SaleType;
import com.calrovia.component.devicemanager.database.entity.Device;
import com.calrovia.component.devicemanager.manager.DeviceManager;
import com.calrovia.component.usermanager.UserManager;
import com.calrovia.jumpaction.JumpRouter;
import com.calrovia.jumpaction.action.JumpAction;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.ui.activity.base.BaseActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceBindSuccessActivity;
import gz.calrovia.lsecg.ui.activity.device.DeviceConnectActivity;

import java.math.BigInteger;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定设备方法工具类
 */
public class DeviceBindHelper {

    /**
     * 根据String 生成二维码
     *
     * @param content 二维码内容
     * @param width   二维码图片宽度（像素）
     * @param height  二维码图片高度（像素）
     * @return 二维码图片，失败时为 null
     */


    public static final Bitmap createQrCode(String content, int width, int height) {
        try
        {
            if (content == null || "".equals(content) || content.length() < 1)
                return null;
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // The UTF-8 hint lets non-ASCII content encode. The default quiet-zone margin stays in
            // place here, unlike in createQrCodeWithoutMargin.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            // 参数顺序分别为：编码内容，编码类型，生成图片宽度，生成图片高度，设置参数
            BitMatrix martix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);

            // Holds one ARGB int per pixel in row-major order at index y * width + x. With width
            // 200, pixel (3, 2) lands at index 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++)
            {
                for (int x = 0; x < width; x++)
                {
                    // Set modules become opaque black and unset modules become opaque white, so
                    // the bitmap has only these two colours.
                    if (martix.get(x, y))
                    {
                        pixels[y * width + x] = 0xff000000;
                    }
                    else
                    {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // setPixels copies the array into a new ARGB_8888 bitmap, using width as the row
            // stride and starting at offset 0.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e)
        {
            // An encoding failure returns null, the same as empty content, so callers must
            // null-check the bitmap.
            return null;
        }
    }


    /**
     * 根据String 生成二维码（无白边）
     *
     * @param content 二维码内容
     * @param width   二维码图片宽度（像素）
     * @param height  二维码图片高度（像素）
     * @return 二维码图片，失败时为 null
     */


    public static final Bitmap createQrCodeWithoutMargin(String content, int width, int height) {
        try
        {
            if (content == null || "".equals(content) || content.length() < 1){
                return null;
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            // MARGIN 0 drops the quiet zone, so the modules reach the bitmap edges. Apart from
            // this hint, the method is the same as createQrCode.
            hints.put(EncodeHintType.MARGIN, 0);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter writer = new QRCodeWriter();
            // 参数顺序分别为：编码内容，编码类型，生成图片宽度，生成图片高度，设置参数
            BitMatrix martix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);

            // The pixel fill below matches createQrCode: black for set modules and white for the
            // rest, in row-major order.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++)
            {
                for (int x = 0; x < width; x++)
                {
                    if (martix.get(x, y))
                    {
                        pixels[y * width + x] = 0xff000000;
                    }
                    else
                    {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e)
        {
            return null;
        }
    }

    /**
     * 超过设备绑定数量提示弹出框
     */
    public static boolean checkDeviceLimit(final Context context, final Device device) {
        // A null device or context means no limit check and no dialog, and the method returns
        // false.
        if (device == null) {
            return false;
        }
        if (context == null) {
            return false;
        }
         // Counts the list DeviceManager returns for the getLoginUserId2 user. A null list counts
         // as 0, and the device being bound is not part of the count.
         int count = countDevicesForUser(CalroviaApplication.getLoginUserId2());
        // The limit is 4 devices. With 4 listed, the hint dialog opens and true is returned. With
        // 3 listed, false is returned and nothing is shown. The same 4 is formatted into the tip
        // text.
        if (count >= 4) {
            // The empty title makes showHintDialog choose the alert-style dialog. Because it goes
            // through DialogManager, this hint replaces any loader that is showing.
            DialogManager.getInstance().showHintDialog(context
                    , ""
                    , String.format(context.getResources().getString(R.string.device_bind_max_tip), 4)
                    , context.getResources().getString(R.string.allright)
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogManager.getInstance().dismissCurrentDialog();
                        }
                    }, true);
            return true;
        }
        return false;
    }

    /**
     * Matches by id against the bound-device list for the UserManager login user. A null device, a
     * null context or an empty id counts as not bound.
     */
    public static boolean isDeviceAlreadyBound(final Context context, final Device device) {
        if (device == null || context == null || TextUtils.isEmpty(device.getId())) {
            return false;
        }
        List<Device> list = DeviceManager.getInstance().getBoundDevices(UserManager.getInstance().getLoginUserId());
        if (list != null && !list.isEmpty()) {
            for (Device o : list) {
                if (device.getId().equals(o.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 二维码扫描绑定设备
     *
     * @param activity 容器
     * @param rawResult 二维码内容
     */
    public static void bindByScanResult(final Activity activity, String rawResult) {
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Logged at error level so the raw scan shows in logcat.
        Log.e("rawResult", "" + rawResult);
        String value = rawResult.toString();
        // The loader becomes DialogManager's current dialog. handleBindDevice or onFailed closes
        // it later.
        DialogManager.getInstance().showLoadingDialogWithMessage(activity, activity.getString(R.string.device_scanning), true);

        // The lookup answers through the callback. A found device goes on to handleBindDevice with
        // the same activity.
        DeviceManager.getInstance().searchDeviceByQrCode(value, new DeviceLookupCallback() {
            @Override
            public void onFound(Device device) {
                handleBindDevice(activity,device);
            }

            @Override
            public void onFailed(int i, String s) {
                // On failure the lookup's message is toasted, the loader is closed and the
                // activity finishes. No result is set, so the caller gets Android's default
                // RESULT_CANCELED.
                ToastUtils.showToast(activity, s);
                DialogManager.getInstance().dismissCurrentDialog();
                activity.finish();
            }
        });
    }

    /**
     * 数据中心查找到有效设备后的逻辑
     *
     * @param activity
     * @param device
     */
    public static void handleBindDevice(final Activity activity, Device device){
        // An already-bound device gets an info toast, the loader is closed and the activity
        // finishes with RESULT_OK. No new screen opens.
        if (isDeviceAlreadyBound(activity, device)) {
            ToastUtils.showInfo(activity, activity.getString(R.string.device_has_bind));
            DialogManager.getInstance().dismissCurrentDialog();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            return;
        }
        // When the limit is reached, checkDeviceLimit has already made the limit hint the current
        // dialog. Only pedometers stop here: the current dialog is dismissed and the activity
        // finishes with RESULT_OK. Any other type falls through to the type dispatch below.
        if (checkDeviceLimit(activity, device)) {
            if (device != null) {
                if (device.isPedometer()) {
                    DialogManager.getInstance().dismissCurrentDialog();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    return;
                }
            }
        }
        DeviceType deviceType = device.getDeviceType();
        // Scales (WEIGHT and FAT_SCALE) go to DeviceBindSuccessActivity through JumpRouter.
        // Pedometers open DeviceConnectActivity with a plain startActivity. Both carry the device
        // as the "DEVICE" extra and finish this activity with RESULT_OK.
        if (deviceType == DeviceType.WEIGHT || deviceType == DeviceType.FAT_SCALE) {
            JumpAction bindSuccessActivity= new JumpAction(DeviceBindSuccessActivity.class,activity);
            bindSuccessActivity.putExtra("DEVICE", device);
            JumpRouter.getInstance().jump(bindSuccessActivity);
            DialogManager.getInstance().dismissCurrentDialog();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if (deviceType == DeviceType.PEDOMETER) {
            Intent intent = new Intent(activity, DeviceConnectActivity.class);
            intent.putExtra("DEVICE", device);
            activity.startActivity(intent);
            DialogManager.getInstance().dismissCurrentDialog();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            // Any other type only gets a toast. The loader stays open and the activity is not
            // finished.
            ToastUtils.showToast(activity, activity.getString(R.string.device_not_supported));
        }
    }
    /**
     * sn 绑定设备
     * @param activity
     * @param sn
     */
    public static void bindBySn(final BaseActivity activity, String sn) {
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        Log.e("sn", "" + sn);
        // This final copy lets the anonymous callback capture the serial.
        final String value = sn;
        DialogManager.getInstance().showLoadingDialogWithMessage(activity, activity.getString(R.string.device_sn_checking), true);
        DeviceManager.getInstance().searchDeviceBySn(value, new DeviceLookupCallback() {
            @Override
            public void onFound(Device device) {
                // The loader closes before any branch runs, so the toasts below appear over the
                // still-open activity.
                DialogManager.getInstance().dismissCurrentDialog();
                DeviceType deviceType = device.getDeviceType();

                // Only pedometers can be bound by serial. The bound and limit checks run here
                // after the lookup, but a rejection only returns: the activity stays open, and in
                // the limit case the hint dialog stays visible.
                if (deviceType == DeviceType.PEDOMETER) {
                    if (isDeviceAlreadyBound(activity, device)) {
                        ToastUtils.showInfo(activity, activity.getString(R.string.device_has_bind));
                        return;
                    }
                    if (checkDeviceLimit(activity, device)) {
                        if (device != null) {
                            if (device.isPedometer()) {
                                return;
                            }
                        }
                    }
                    Intent intent = new Intent(activity, DeviceConnectActivity.class);
                    intent.putExtra("DEVICE", device);
                    // Request code 0. This activity then sets RESULT_OK and finishes straight
                    // after starting the connect screen.
                    activity.startActivityForResult(intent, 0);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else if (deviceType == DeviceType.WEIGHT || deviceType == DeviceType.FAT_SCALE) {
                    ToastUtils.showError(activity, activity.getString(R.string.device_sn_not_supported));
                } else {
                    ToastUtils.showError(activity, activity.getString(R.string.device_sn_not_existed));
                }
            }

            @Override
            public void onFailed(int i, String msg) {
                // The loader closes and the lookup's message is shown as an error toast. The
                // activity stays open so another serial can be tried.
                DialogManager.getInstance().dismissCurrentDialog();
                System.out.println("==msg====" + msg);
                ToastUtils.showError(activity, msg);
            }
        });
    }

    /**
     * 根据设备类型获取icon
     * @param device 设备类型
     * @return 设备icon drawable资源的id
     */
    @DrawableRes
    public static int getDeviceIconRes(Device device) {
        // Starts from the melody icon, which also serves MelodyBle, MelodyWifi and any sale type
        // not listed. The device and its sale type must be non-null, because switching on a null
        // enum throws NullPointerException.
        int ret = R.mipmap.icon_melody;
        SaleType saleType = device.getSaleType();
        switch (saleType) {
            case S1:
                ret = R.mipmap.icon_s1;
                break;
            case S3:
                ret = R.mipmap.icon_s3;
                break;
            case S5:
                ret = R.mipmap.icon_s5;
                break;
            case S7:
                ret = R.mipmap.icon_s7;
                break;
            // The four A3 variants share one icon, and both A4 transports share another.
            case A3:
            case A3F:
            case Q3:
            case A3LCD:
                ret = R.mipmap.icon_a3;
                break;
            case A4Ble:
            case A4Wifi:
                ret = R.mipmap.icon_a4;
                break;
            case MelodyBle:
            case MelodyWifi:
                ret = R.mipmap.icon_melody;
                break;
            default:
                ret = R.mipmap.icon_melody;
                break;
        }
        return ret;
    }

    @DrawableRes
    public static int getSaleTypeIconRes(SaleType saleType){
        // 0 means no icon. It is returned for null and for every sale type not tested below, so
        // callers must check it before using it as a resource id.
        int icon = 0;
        if (SaleType.Bonbon == saleType) {
            icon = R.mipmap.device_bonbon;
        } else if (SaleType.BonbonC == saleType) {
            icon = R.mipmap.device_bonbonc;
        } else if (SaleType.Mambo == saleType || SaleType.MamboCall == saleType) {
            icon = R.mipmap.device_mambo;
        } else if (SaleType.MamboHR == saleType) {
            icon = R.mipmap.device_mambo_hr;
        } else if (SaleType.MamboWatch == saleType) {
            icon = R.mipmap.device_mamboplus;
        } else if (SaleType.MamboMid == saleType) {
            icon = R.mipmap.device_mambo;
        }
        return icon;
    }

    /**
     * 按每4个字符为一组分割字符串,用于展示
     *
     * @param id
     * @return
     */
    public static String groupEveryFourChars(@NonNull String id) {
        // The capacity is only a starting size; the builder grows to fit the added spaces.
        StringBuilder stringBuilder = new StringBuilder(id.length());
        for (int i = 0; i < id.length(); i++) {
            // Puts a space before each index that is a nonzero multiple of 4, so "ABCDEFGHIJ"
            // becomes "ABCD EFGH IJ". An empty id gives an empty string, and there is no trailing
            // space.
            if (i % 4 == 0 && i != 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(id.charAt(i));
        }
        return stringBuilder.toString();
    }

    public static boolean isMainThread() {
        // Compares this thread's Looper with the main one. A thread without a Looper gets null
        // here, so the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void openLocationSettings(Context context) {
        if (context == null)
            return;
        // When GPS is on, this opens the app's own details page in system settings. When GPS is
        // off, it opens the location source settings.
        if (isGpsEnabled(context)){
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));//获取包名
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // NEW_TASK lets a non-activity Context start the settings screen. It is set only on
            // this branch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If no activity handles location settings, this falls back to the general
                // settings screen. If that also fails, a warning toast is shown.
                intent.setAction(Settings.ACTION_SETTINGS);
                try {
                    context.startActivity(intent);
                } catch (Exception e1) {
                    ToastUtils.showWarning(context, CalroviaApplication.getInstance().getString(R.string.device_open_setting_fail));
                }
            }
        }
    }

    public static boolean isGpsEnabled(Context ctx) {
        if (ctx == null)
            return false;
        // Only the GPS provider is checked; network-based location is not considered.
        final LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSaleTypeSupported(SaleType saleType){
        return DeviceManager.isSaleTypeSupported(saleType);
    }

    public static int countDevicesForUser(long userId) {
        List<Device> deviceList = DeviceManager.getInstance().getDevicesByUserId(userId);
        int count = 0;
        // A null list from DeviceManager is treated as 0 devices.
        if (null != deviceList) {
            count = deviceList.size();
        }
        return count;
    }
    public static String getBoundDeviceId() {
        // The cached id in app properties wins. On a miss, the active device for the login user
        // has its id written to the cache, and the cache is read again. So the result stays
        // whatever the cache held when there is no active device with an id.
        String deviceId = AppPropertyUtil.getActivePedometerId();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        Device device = DeviceManager.getInstance().getActiveDevice(CalroviaApplication.getLoginUserId2());
        if (device != null && !TextUtils.isEmpty(device.getId())) {
            AppPropertyUtil.setActivePedometerId(device.getId());
        }

        return AppPropertyUtil.getActivePedometerId();
    }

    public static int getSoftwareVersionNumber(Device device) {
        // 0 stands both for no device and for an unparseable version, so callers cannot tell "V0"
        // apart from a missing version.
        final int NO_DEVICE_VERSION = 0;
        if (null == device) {
            return NO_DEVICE_VERSION;
        }

        final String softwareVersion = device.getSoftwareVersion();

        if (TextUtils.isEmpty(softwareVersion)) {
            return NO_DEVICE_VERSION;
        }


        // At least two characters are needed: one leading character that is skipped, plus digits.
        // "V12" gives 12. "V" gives 0 here, and "V1.2" gives 0 because the parse fails and the
        // exception is swallowed.
        if (softwareVersion.length() < 2) {
            return NO_DEVICE_VERSION;
        }
        try {
            // 去掉首字符后按数字解析
            String version = softwareVersion.substring(1, softwareVersion.length());

            return Integer.parseInt(version);
        } catch (Exception e) {
        }

        return NO_DEVICE_VERSION;
    }

    /**
     * Whether the offered firmware version is newer than the current one. Runs of digits compare
     * as numbers and the rest ignoring case, so "A6_1.0.10" is newer than "A6_1.0.9". A missing
     * version on either side is never newer.
     */
    public static boolean isNewerVersion(String offered, String current) {
        if (offered == null || current == null) {
            return false;
        }
        // Both strings are split by VERSION_PART into digit runs and non-digit runs, and the
        // pieces are compared in step.
        Matcher a = VERSION_PART.matcher(offered);
        Matcher b = VERSION_PART.matcher(current);
        while (a.find()) {
            // Offered still has pieces while current has run out, with all earlier pieces equal.
            // So "1.0.1" against "1.0" returns true.
            if (!b.find()) {
                return true;
            }
            String x = a.group(), y = b.group();
            // Two digit runs compare as BigInteger values. This makes "10" beat "9", and long runs
            // cannot overflow. Any other pair compares as text, ignoring case.
            int c = Character.isDigit(x.charAt(0)) && Character.isDigit(y.charAt(0))
                    ? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareToIgnoreCase(y);
            if (c != 0) {
                return c > 0;
            }
        }
        // Every offered piece matched. Either the strings are equal, or current has extra pieces
        // ("1.0" against "1.0.1"), so the result is false.
        return false;
    }

    /**
     * Each match is a maximal digit run or a maximal non-digit run. "A6_1.0.10" splits into A, 6,
     * _, 1, ., 0, ., 10.
     */
    private static final Pattern VERSION_PART = Pattern.compile("\\d+|\\D+");

    @DrawableRes
    public static int getBatteryIconRes(int batteryLevel){
        int ret = R.mipmap.icon_battery_0;
        // Each threshold is an inclusive upper bound. Up to 5 (negatives included) gives the empty
        // icon, 6 to 20 the 20 icon, 21 to 50 the 50 icon, 51 to 90 the 75 icon, and anything
        // above 90 the full icon.
        if (batteryLevel <= 5) {
            ret = R.mipmap.icon_battery_0;
        } else if (batteryLevel <= 20) {
            ret = R.mipmap.icon_battery_20;
        } else if (batteryLevel <= 50) {
            ret = R.mipmap.icon_battery_50;
        } else if (batteryLevel <= 90) {
            ret = R.mipmap.icon_battery_75;
        } else {
            ret = R.mipmap.icon_battery_100;
        }
        return ret;
    }
}
