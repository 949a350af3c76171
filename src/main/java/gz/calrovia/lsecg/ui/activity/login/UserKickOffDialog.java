/*
 * Shows a notice dialog from the dialog_hint_user_kick_off layout with a single confirm button.
 * onCreateDialog builds a Dialog with a white style and a window animation, and the button's click
 * dismisses the fragment.
 */
package gz.calrovia.lsecg.ui.activity.login;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import gz.calrovia.lsecg.R;

/**
 * @note 被踢出提示
 */
public class UserKickOffDialog extends DialogFragment implements View.OnClickListener{

    public static UserKickOffDialog newInstance() {
        UserKickOffDialog fragment = new UserKickOffDialog();
        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog();
    }

    private Dialog createDialog(){
        Dialog mDialog = new Dialog(getActivity(), R.style.MyDialogStyleWithWhite);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_hint_user_kick_off, null);
        // Sets the enter and exit animation through the window's layout attributes before the
        // content is attached.
        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogWindowAnim;;// 添加动画

        bindButtons(dialogView);
        mDialog.setContentView(dialogView);
        return mDialog;
    }

    private void bindButtons(View v ){
        v.findViewById(R.id.hduko_confirm_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // The confirm button is the only action, and it simply closes the dialog.
            case R.id.hduko_confirm_btn:
                dismiss();
                break;
        }
    }
}
