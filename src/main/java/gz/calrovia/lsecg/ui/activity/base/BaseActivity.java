package gz.calrovia.lsecg.ui.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.ui.view.statusbar.StatusBarUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 页面基类：通用标题栏（左按钮、标题、右文字/图片、分隔线）+ 内容区。
 * 子类在 super.onCreate 之后用 setCenterView 放入内容，随后回调 initHeader 设置标题栏。
 * 子类在 super.onCreate 之前把 isNeedBaseCommon 置为 false 时不使用通用布局，自己 setContentView。
 */
public abstract class BaseActivity extends FragmentActivity {
    /** Request code of the crop screen started by startCrop; the crop result arrives under it. */
    public static final int REQUEST_CROP = 6709;

    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    /** False: the page sets its own layout and the common header is not used. */
    protected boolean isNeedBaseCommon = true;

    protected View layout_header;
    /** The header's left and right click areas, around its image and text. */
    protected View layout_left;
    protected View layout_right;
    protected ImageView iv_left;
    protected TextView tv_left;
    protected TextView tv_title;
    protected TextView tv_right;
    protected ImageView iv_right;
    protected View title_line;
    private ViewGroup contentLayout;
    private View networkErrorView;
    private View emptyView;

    /**
     * Sets up the common header; called after setCenterView has put the page content in place, so
     * it may also look up content views.
     */
    protected abstract void initHeader();

    /** Views get the app font that CalligraphyConfig names. */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        CalroviaApplication.getInstance().addActivity(this);
        if (isNeedBaseCommon) {
            super.setContentView(R.layout.activity_base);
            layout_header = findViewById(R.id.base_header);
            layout_left = findViewById(R.id.layout_left);
            layout_right = findViewById(R.id.layout_right);
            iv_left = (ImageView) findViewById(R.id.base_iv_left);
            tv_left = (TextView) findViewById(R.id.base_tv_left);
            tv_title = (TextView) findViewById(R.id.base_tv_title);
            tv_right = (TextView) findViewById(R.id.base_tv_right);
            iv_right = (ImageView) findViewById(R.id.base_iv_right);
            title_line = findViewById(R.id.base_title_line);
            contentLayout = (ViewGroup) findViewById(R.id.base_content);
            networkErrorView = findViewById(R.id.base_network_error);
            emptyView = findViewById(R.id.base_empty);
            // Back closes the page unless the page sets its own left listener.
            layout_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            findViewById(R.id.base_reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNetworkErrorReload(v);
                }
            });
        }
    }

    /**
     * Puts the page layout into the content area below the header, then runs initHeader.
     */
    protected void setCenterView(int layoutId) {
        View content = LayoutInflater.from(this).inflate(layoutId, contentLayout, false);
        // The error and empty views stay above the content.
        contentLayout.addView(content, 0);
        initHeader();
    }

    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public String getStringById(int id) {
        return getResources().getString(id);
    }

    public int getColorById(int id) {
        return ContextCompat.getColor(this, id);
    }

    // ---------------------------------------------------------------- header

    protected void setHeaderVisibility(int visibility) {
        layout_header.setVisibility(visibility);
        title_line.setVisibility(visibility);
    }

    protected void setTitleLineVisibility(int visibility) {
        title_line.setVisibility(visibility);
    }

    protected void setHeaderBackground(int bg_color) {
        layout_header.setBackgroundColor(bg_color);
    }

    /** A colour string such as "#ff1EABE1". */
    protected void setHeaderBackground(String bg_color) {
        setHeaderBackground(Color.parseColor(bg_color));
    }

    protected void setHeader_Title(String title) {
        tv_title.setText(title);
    }

    protected void setHeader_Title(int title) {
        setHeader_Title(getStringById(title));
    }

    protected void setHeader_Title_Color(int color) {
        tv_title.setTextColor(color);
    }

    protected void setHeader_LeftImage(int id) {
        iv_left.setImageResource(id);
        iv_left.setVisibility(View.VISIBLE);
    }

    protected void hideHeader_leftImage() {
        iv_left.setVisibility(View.GONE);
    }

    protected void setHeader_LeftText(String left_string) {
        tv_left.setText(left_string);
        tv_left.setVisibility(View.VISIBLE);
    }

    protected void setHeader_LeftTextColor(int color) {
        tv_left.setTextColor(color);
    }

    protected void setHeader_LeftClickListener(View.OnClickListener onClickListener) {
        layout_left.setOnClickListener(onClickListener);
    }

    protected void setHeader_RightText(String right_string) {
        tv_right.setText(right_string);
        tv_right.setVisibility(View.VISIBLE);
    }

    protected void setHeader_RightText(int right_string) {
        setHeader_RightText(getStringById(right_string));
    }

    protected void setHeader_RightTextColor(int color) {
        tv_right.setTextColor(color);
    }

    protected void setHeader_RightTextVisibility(int visible) {
        tv_right.setVisibility(visible);
    }

    protected void setHeader_RightImage(int id) {
        iv_right.setImageResource(id);
        iv_right.setVisibility(View.VISIBLE);
    }

    protected void setHeader_RightImage(Drawable drawable) {
        iv_right.setImageDrawable(drawable);
        iv_right.setVisibility(View.VISIBLE);
    }

    protected void setHeader_RightClickListener(View.OnClickListener onClickListener) {
        layout_right.setOnClickListener(onClickListener);
    }

    /** Dark status-bar icons for a light page when value is true. */
    public void setStatusBarDarkIcon(boolean value) {
        StatusBarUtils.setDarkIcon(this, value);
    }

    // ---------------------------------------------------------------- content states

    public void showNetworkErrorView() {
        networkErrorView.setVisibility(View.VISIBLE);
    }

    public void dismissNetworkErrorView() {
        networkErrorView.setVisibility(View.GONE);
    }

    /** The app counts as in front while one of its screens is resumed. */
    @Override
    protected void onResume() {
        super.onResume();
        CalroviaApplication.onAppResumed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CalroviaApplication.scheduleBackgroundCheck();
    }

    @Override
    protected void onDestroy() {
        CalroviaApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** The reload button of the network error view; pages reload their data after this. */
    protected void onNetworkErrorReload(View view) {
        if (networkErrorView != null) {
            dismissNetworkErrorView();
        }
    }

    public void dismissEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------- transitions

    /** The page just started slides up from the bottom. */
    protected void updownTranAnimation() {
        overridePendingTransition(R.anim.base_slide_in_bottom, R.anim.base_stay);
    }

    protected void startActivityupdown(Intent intent) {
        startActivity(intent);
        updownTranAnimation();
    }

    /** The closing page slides down; called after finish. */
    protected void finishupdownTranAnimation() {
        overridePendingTransition(R.anim.base_stay, R.anim.base_slide_out_bottom);
    }

    // ---------------------------------------------------------------- permissions, camera, crop

    /**
     * True when the permission is granted; otherwise asks for it under requestCode (the answer
     * arrives in onRequestPermissionsResult) and returns false.
     */
    protected boolean checkReadPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * Opens the camera to take a picture into file; the result arrives under requestCode.
     */
    protected void cameraApply(File file, int requestCode) {
        if (file == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getFileProviderName(this), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Crops source to a square 300x300 picture written to destination; the result arrives under
     * REQUEST_CROP.
     */
    protected void startCrop(Uri source, Uri destination) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
        startActivityForResult(intent, REQUEST_CROP);
    }

    // ---------------------------------------------------------------- navigation bar

    /**
     * True when the screen has an on-screen navigation bar: the real display is taller or wider
     * than the part the app may use.
     */
    public static boolean hasSoftKeys(android.app.Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        return real.widthPixels - usable.widthPixels > 0 || real.heightPixels - usable.heightPixels > 0;
    }

    /** Height of the on-screen navigation bar in pixels, 0 when there is none. */
    public static int getBarHeight(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        Point real = new Point();
        display.getRealSize(real);
        Point usable = new Point();
        display.getSize(usable);
        return Math.max(0, real.y - usable.y);
    }
}
