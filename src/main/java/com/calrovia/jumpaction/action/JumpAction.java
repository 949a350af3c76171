package com.calrovia.jumpaction.action;

import android.content.Context;
import android.content.Intent;

import com.calrovia.jumpaction.bean.LsBundle;

/**
 * A jump to an activity: the target, the context to start it from and its extras (read back
 * with IntentExtras).
 */
public class JumpAction {
    public static final String KEY_ACTION_DATA = "action_data";

    protected final Class<?> target;
    protected final Context context;
    protected final LsBundle extras = new LsBundle();

    public JumpAction(Class<?> target, Context context) {
        this.target = target;
        this.context = context;
    }

    public JumpAction putExtra(String key, Object value) {
        extras.put(key, value);
        return this;
    }

    public Context getContext() {
        return context;
    }

    public Class<?> getTarget() {
        return target;
    }

    /**
     * The intent that starts the target, with the extras under "action_data", and also as plain
     * extras, where IntentExtras reads Parcelable and Serializable values.
     */
    public Intent toIntent() {
        Intent intent = new Intent(context, target);
        intent.putExtras(extras.toBundle());
        intent.putExtra(KEY_ACTION_DATA, extras);
        return intent;
    }
}
