package gz.calrovia.lsecg.utils.dialog.custom;

import android.content.Context;

import gz.calrovia.lsecg.utils.dialog.DialogBuilder;

/**
 * Builder of the custom-style dialog (title, message, confirm and cancel); the same fields as
 * DialogBuilder.ActionDialogBuilder.
 */
public class CustomDialogBuilder extends DialogBuilder.ActionDialogBuilder {
    public CustomDialogBuilder(Context context) {
        super(context);
    }
}
