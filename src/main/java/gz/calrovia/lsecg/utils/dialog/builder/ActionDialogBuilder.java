package gz.calrovia.lsecg.utils.dialog.builder;

import android.content.Context;

import gz.calrovia.lsecg.utils.dialog.DialogBuilder;

/**
 * The same builder as DialogBuilder.ActionDialogBuilder, under the name some pages import.
 */
public class ActionDialogBuilder extends DialogBuilder.ActionDialogBuilder {
    public ActionDialogBuilder(Context context) {
        super(context);
    }
}
