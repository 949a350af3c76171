/*
 * Tip dialog built on BaseDialog from the pop_cfda_tip layout, offering two choices. Confirming
 * stores isFirst as false in preferences and closes the dialog. Cancelling and pressing Back both
 * go through closeApp, so Back never simply dismisses it.
 */
package gz.calrovia.lsecg.ui.view.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calrovia.utils.PreferenceHelper;
import com.calrovia.foundation.AppContext;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.ui.activity.main.MainActivityNew;
import gz.calrovia.lsecg.ui.view.dialog.base.BaseDialog;

public class CfdaTipDialog extends BaseDialog {
    private TextView cancelView;
    private TextView sureView;
    private TextView titleView;

    public CfdaTipDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void initViews() {
        this.titleView = (TextView) findView(R.id.tvSetTitleOne);

        this.sureView = (TextView) findView(R.id.btn_sure);
        cancelView = (TextView) findView(R.id.btn_cancel);


        cancelView.setOnClickListener(this);

        sureView.setOnClickListener(this);
        // Returning true consumes Back so it runs closeApp instead of the default dismissal; other
        // keys fall through to default handling.
        getDialog().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeApp();
                    return true;
                } else {
                    // 默认返回 false
                    return false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_cancel:
                closeApp();
                break;
            case R.id.btn_sure:
                // The flag is saved before closing, so a later read of isFirst returns false.
                PreferenceHelper.put(AppContext.get(), "isFirst", false);
                close(false);

                break;
            default:

                break;
        }
    }

    private void closeApp() {
        // Acts only when isUpdating is a MainActivityNew, which it finishes; otherwise the call
        // does nothing.
        if (isUpdating instanceof MainActivityNew) {
            ((MainActivityNew) isUpdating).finish();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.pop_cfda_tip;
    }


}
