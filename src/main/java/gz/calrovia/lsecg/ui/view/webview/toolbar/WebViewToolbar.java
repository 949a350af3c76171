/*
 * Builds a toolbar entirely in code. An inner bar holds a left group, a centred title group and a
 * right group, and a divider line is laid over the bottom of the outer layout. Setters switch a
 * slot between its text and image form by toggling visibility; the text setters and the URL image
 * setters also hide the other form of the same slot. reset() runs at the end of the constructor
 * and can be called again. It restores the white background, dark text, empty titles, hidden right
 * buttons and visible line, but it leaves the left slot and all click listeners as they are.
 */
package gz.calrovia.lsecg.ui.view.webview.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovia.common.display.DpUtil;

import gz.calrovia.lsecg.utils.ImageUtil;

/**
 * The navigation bar of a web page screen: a left button (image or text), a title with an
 * optional subtitle, two right buttons (text or image; the first also anchors the page's menu)
 * and a bottom line. The page restyles it through the JS bridge; reset() brings back the plain
 * white bar.
 */
public class WebViewToolbar extends RelativeLayout {
    /**
     * Text colour for the light style, which is the default; LIGHT is used on dark backgrounds.
     */
    private static final int DARK = Color.parseColor("#333333");
    private static final int LIGHT = Color.WHITE;

    /**
     * Inner layout that receives the status bar padding. The divider is added to the outer layout
     * instead, so it stays at the bottom whatever that padding is.
     */
    private final RelativeLayout bar;
    private final ImageView leftImage;
    private final TextView leftText;
    private final TextView title;
    private final TextView subTitle;
    /**
     * Kept as a field because getRightMenuView hands it out as the menu's anchor.
     */
    private final LinearLayout rightGroup;
    private final TextView rightText;
    private final ImageView rightImage;
    private final TextView right2Text;
    private final ImageView right2Image;
    private final View line;

    public WebViewToolbar(Context context) {
        this(context, null);
    }

    public WebViewToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // pad is the horizontal padding of the right text buttons. icon is the width of each image
        // slot and also the unit for the title's side margins.
        int pad = DpUtil.dipToPx(context, 12f);
        int icon = DpUtil.dipToPx(context, 44f);

        bar = new RelativeLayout(context);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout leftGroup = new LinearLayout(context);
        leftGroup.setGravity(Gravity.CENTER_VERTICAL);
        leftImage = new ImageView(context);
        leftImage.setScaleType(ImageView.ScaleType.CENTER);
        // The left image gets a fixed icon width and the full bar height, with the image centred
        // unscaled.
        leftGroup.addView(leftImage, new LinearLayout.LayoutParams(icon, ViewGroup.LayoutParams.MATCH_PARENT));
        leftText = textView(context, 15);
        leftText.setVisibility(GONE);
        leftGroup.addView(leftText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        bar.addView(leftGroup, leftParams);

        LinearLayout titleGroup = new LinearLayout(context);
        titleGroup.setOrientation(LinearLayout.VERTICAL);
        titleGroup.setGravity(Gravity.CENTER);
        title = textView(context, 17);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        titleGroup.addView(title);
        subTitle = textView(context, 12);
        subTitle.setVisibility(GONE);
        titleGroup.addView(subTitle);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_HORIZONTAL);
        // The title group is centred across the bar, with two icon widths kept clear on each side
        // to leave room for the left slot and both right image slots. For example, at a 44dp icon
        // of 88px, 176px is kept clear on each side; a long title is cut to one line with an
        // ellipsis.
        titleParams.leftMargin = icon * 2;
        titleParams.rightMargin = icon * 2;
        bar.addView(titleGroup, titleParams);

        rightGroup = new LinearLayout(context);
        rightGroup.setGravity(Gravity.CENTER_VERTICAL);
        // Children are added from left to right: right2 text, right2 image, right text, right
        // image. So the right button sits at the outer edge and right2 sits just inside it.
        right2Text = textView(context, 15);
        right2Text.setPadding(pad, 0, pad, 0);
        rightGroup.addView(right2Text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        right2Image = new ImageView(context);
        right2Image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightGroup.addView(right2Image, new LinearLayout.LayoutParams(icon, ViewGroup.LayoutParams.MATCH_PARENT));
        rightText = textView(context, 15);
        rightText.setPadding(pad, 0, pad, 0);
        rightGroup.addView(rightText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rightImage = new ImageView(context);
        rightImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightGroup.addView(rightImage, new LinearLayout.LayoutParams(icon, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        bar.addView(rightGroup, rightParams);

        line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // Math.max keeps the line at least one pixel tall in case the 0.5dp conversion gives 0.
        LayoutParams lineParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, DpUtil.dipToPx(context, 0.5f)));
        lineParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(line, lineParams);

        // Sets the default colours and hides both right buttons, which would otherwise be visible
        // but empty after construction.
        reset();
    }

    private static TextView textView(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * The plain bar: white, dark text and icons, no subtitle, no right buttons, bottom line shown.
     */
    public void reset() {
        // Only the background, colours, titles, right buttons and line are reset; the left image,
        // left text and every click listener keep what they had.
        setBackgroundColor(Color.WHITE);
        setStyle(true);
        title.setText("");
        subTitle.setText("");
        subTitle.setVisibility(GONE);
        hideRightView();
        hideRight2View();
        line.setVisibility(VISIBLE);
    }

    /**
     * The bar's content sits below the status bar drawn over its top.
     */
    public void setStatusBarHeight(int height) {
        // Top padding only, so the bar's children are laid out below the given height, while the
        // outer view's background still fills the area behind the status bar.
        bar.setPadding(0, height, 0, 0);
    }

    /**
     * @param dark dark text for a light bar (true) or white text for a dark bar
     */
    public void setStyle(boolean dark) {
        int color = dark ? DARK : LIGHT;
        leftText.setTextColor(color);
        title.setTextColor(color);
        subTitle.setTextColor(color);
        rightText.setTextColor(color);
        right2Text.setTextColor(color);
        // Only the left image is tinted. White tints it for the dark style, and colour 0 is
        // transparent, which with setColorFilter's default SRC_ATOP mode leaves the image as
        // drawn. The right images keep their own colours.
        leftImage.setColorFilter(dark ? 0 : LIGHT);
    }

    public void setTitleTv(String text) {
        title.setText(text);
    }

    public void setSubTitleTv(String text) {
        subTitle.setText(text);
        // Null or empty text hides the subtitle, so the title stands alone in the centre.
        subTitle.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setBarLineHidden(boolean hidden) {
        line.setVisibility(hidden ? GONE : VISIBLE);
    }

    public void setLeftImageView(int resId) {
        setImage(leftImage, resId);
        // A resId of 0 clears the drawable and also hides the slot.
        leftImage.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setLeftTextView(String text) {
        leftText.setText(text);
        leftText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * One listener serves both forms of the slot, so a tap works whichever form is visible; the
     * right and right2 setters below do the same.
     */
    public void setLeftClickListener(OnClickListener listener) {
        leftImage.setOnClickListener(listener);
        leftText.setOnClickListener(listener);
    }

    public void setRightClickListener(OnClickListener listener) {
        rightText.setOnClickListener(listener);
        rightImage.setOnClickListener(listener);
    }

    public void setRight2ClickListener(OnClickListener listener) {
        right2Text.setOnClickListener(listener);
        right2Image.setOnClickListener(listener);
    }

    public void setRightTextView(String text) {
        rightText.setText(text);
        rightText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        // The image is hidden so that the slot shows only its text form.
        rightImage.setVisibility(GONE);
    }

    /**
     * Changes only the text's visibility; the image and the text content stay as they are.
     */
    public void setRightTextViewVisibility(int visibility) {
        rightText.setVisibility(visibility);
    }

    /**
     * An image from a web address (or "localImage://name") in place of the right text.
     */
    public void setRightImageView(String url) {
        showImage(rightImage, url);
        rightText.setVisibility(GONE);
    }

    /**
     * A bundled image as the right button; 0 removes the image.
     */
    public void setRightImageView(int resId) {
        // Unlike the URL overload, this does not hide the right text, so text and image can both
        // show.
        setImage(rightImage, resId);
        rightImage.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setRight2TextView(String text) {
        right2Text.setText(text);
        right2Text.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        right2Image.setVisibility(GONE);
    }

    public void setRight2ImageView(String url) {
        showImage(right2Image, url);
        right2Text.setVisibility(GONE);
    }

    public void hideRightView() {
        rightText.setVisibility(GONE);
        rightImage.setVisibility(GONE);
    }

    public void hideRight2View() {
        right2Text.setVisibility(GONE);
        right2Image.setVisibility(GONE);
    }

    /**
     * The view a page's menu drops down from.
     */
    public View getRightMenuView() {
        // The whole right group, covering both right buttons, is the anchor.
        return rightGroup;
    }

    private static void setImage(ImageView view, int resId) {
        if (resId == 0) {
            view.setImageDrawable(null);
        } else {
            view.setImageResource(resId);
        }
    }

    private static void showImage(ImageView view, String url) {
        if (TextUtils.isEmpty(url)) {
            view.setVisibility(GONE);
            return;
        }
        view.setVisibility(VISIBLE);
        if (url.startsWith("localImage://")) {
            view.setImageResource(ImageUtil.getMoreIconResId(url.substring("localImage://".length())));
        } else {
            ImageUtil.displayImageSimple(url, view);
        }
    }
}
