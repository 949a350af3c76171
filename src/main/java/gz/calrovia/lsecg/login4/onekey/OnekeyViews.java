/*
 * Builds the SDK's auth-page configuration for the register and login screens from hand-made
 * TextViews and resources. Each method creates its TextViews with RelativeLayout positions in dp,
 * then feeds strings, drawables, numbers and the views into one builder chain. The right-aligned
 * "other" text carries the only click handler, which forwards to ViewClickListener.
 */
package gz.calrovia.lsecg.login4.onekey;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.c.g;
import com.chuanglan.shanyan_sdk.d.a;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.utils.DensityUtil;
import gz.calrovia.lsecg.utils.ResourceHelper;

public class OnekeyViews {

    /**
     * listener must be non-null by the time the other-text view is clicked, since it is called
     * without a check.
     */
    public static a buildRegisterAuthPage(Context context, final ViewClickListener listener) {
        TextView registerOtherTV = new TextView(context);
        registerOtherTV.setText(ResourceHelper.getStringRes(R.string.login_bind_other));
        registerOtherTV.setTextColor(context.getResources().getColor(R.color.black));
        // setTextSize without a unit uses sp, so this is 15sp, like the 25sp set explicitly below.
        registerOtherTV.setTextSize(15);
        RelativeLayout.LayoutParams otherRegisterParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins run left, top, right, bottom: 10dp from the top and 15dp from the right edge.
        otherRegisterParams.setMargins(0, DensityUtil.dipToPx(context, 10), DensityUtil.dipToPx(context, 15), 0);
        otherRegisterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        registerOtherTV.setLayoutParams(otherRegisterParams);

        TextView registerFlagTV = new TextView(context);
        registerFlagTV.setText(ResourceHelper.getStringRes(R.string.login_bind_local));
        // 0xff1c1c1c is an opaque ARGB color; the fake-bold paint gives a bold look without a bold
        // typeface.
        registerFlagTV.setTextColor(0xff1c1c1c);
        registerFlagTV.getPaint().setFakeBoldText(true);
        registerFlagTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        RelativeLayout.LayoutParams registerPhoneParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned top-left, 25dp in and 30dp down.
        registerPhoneParams.setMargins(DensityUtil.dipToPx(context, 25), DensityUtil.dipToPx(context, 30), 0, 0);
        registerPhoneParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        registerFlagTV.setLayoutParams(registerPhoneParams);

        TextView registerFlagTV2 = new TextView(context);
        registerFlagTV2.setText(ResourceHelper.getStringRes(R.string.mobile_bind_desc));
        registerFlagTV2.setTextColor(ResourceHelper.getColorRes(R.color.tv_9f));
        registerFlagTV2.setTextSize(12);
        RelativeLayout.LayoutParams registerPhoneParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom and centered, 70dp above the bottom edge with 40dp on each side,
        // which caps the width at the parent minus 80dp.
        registerPhoneParams2.setMargins(DensityUtil.dipToPx(context, 40), 0, DensityUtil.dipToPx(context, 40), DensityUtil.dipToPx(context, 70));
        registerPhoneParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        registerPhoneParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        registerFlagTV2.setLayoutParams(registerPhoneParams2);

        // The numeric arguments 5, 5, 20, 20, 85 and 166 match buildLoginAuthPage; change both
        // together to keep the two pages alike.
        return new a.a_2()
                .a("")
                .b(ResourceHelper.getStringRes(R.string.login_onkey_register))
                .b(ResourceHelper.getDrawableRes(R.mipmap.ls_onekey_logo))
                .a(ResourceHelper.getDrawableRes(R.mipmap.ic_backarrow_black))
                .c(5)
                .d(5)
                .a(20)
                .b(20)
                .e(85)
                .f(166)
                .c(ResourceHelper.getDrawableRes(R.drawable.btn_common_login))
                .a(registerOtherTV, false, true, new g() {
                    // Only this view gets a g handler, while the other views pass null; type 3 is
                    // the value both pages send.
                    @Override
                    public void onClick(Context loginActivity, View view) {
                        listener.onClick2(view, 3);
                    }
                }).a(registerFlagTV, false, false, null).a(registerFlagTV2, false, false, null)
                .a();
    }


    /**
     * Same layout as the register page, using login strings and without the bottom description
     * view.
     */
    public static a buildLoginAuthPage(Context context, final ViewClickListener listener) {
        TextView loginOtherTV = new TextView(context);
        loginOtherTV.setText(ResourceHelper.getStringRes(R.string.login_login_other));
        loginOtherTV.setTextColor(context.getResources().getColor(R.color.black));
        loginOtherTV.setTextSize(15);
        RelativeLayout.LayoutParams otherLoginParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same placement as the register page: 10dp down and 15dp from the right.
        otherLoginParams.setMargins(0, DensityUtil.dipToPx(context,10), DensityUtil.dipToPx(context,15), 0);
        otherLoginParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        loginOtherTV.setLayoutParams(otherLoginParams);

        TextView loginFlagTV = new TextView(context);
        loginFlagTV.setText(ResourceHelper.getStringRes(R.string.login_login_local));
        loginFlagTV.setTextColor(0xff1c1c1c);
        loginFlagTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        loginFlagTV.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams registerPhoneParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        registerPhoneParams.setMargins(DensityUtil.dipToPx(context,25), DensityUtil.dipToPx(context,30), 0, 0);
        registerPhoneParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        loginFlagTV.setLayoutParams(registerPhoneParams);



        // Same values as the register chain, with the logo drawable call placed after the numbers
        // instead of before.
        return new a.a_2()
                .a("")
                .b(ResourceHelper.getStringRes(R.string.login_login_onkey))
                .a(ResourceHelper.getDrawableRes(R.mipmap.ic_backarrow_black))
                .c(5)
                .d(5)
                .a(20)
                .b(20)
                .b(ResourceHelper.getDrawableRes(R.mipmap.ls_onekey_logo))
                .e(85)
                .f(166)
                .c(ResourceHelper.getDrawableRes(R.drawable.btn_common_login))
                .a(loginOtherTV, false, true, new g() {
                    @Override
                    public void onClick(Context loginActivity, View view) {
                        listener.onClick2(view, 3);
                    }
                }).a(loginFlagTV, false, false, null)
                .a();
    }

    /**
     * type is 3 for every call these builders make.
     */
    public interface ViewClickListener{
        void onClick2(View v,int type);
    }
}
