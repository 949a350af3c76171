package com.calrovia.jumpaction.action.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calrovia.jumpaction.action.JumpAction;

/**
 * Performs a jump by starting its activity; outside an activity it starts a new task.
 */
public class DefaultJumpAction {

    /** @return false when the jump has no target or context */
    public boolean perform(JumpAction action) {
        Context context = action.getContext();
        if (context == null || action.getTarget() == null) {
            return false;
        }
        Intent intent = action.toIntent();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
