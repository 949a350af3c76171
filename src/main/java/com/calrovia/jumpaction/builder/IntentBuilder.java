package com.calrovia.jumpaction.builder;

import android.content.Context;

import com.calrovia.jumpaction.action.JumpAction;

/**
 * A jump built step by step: new IntentBuilder(Target.class, context).put(k, v)...
 */
public class IntentBuilder extends JumpAction {

    public IntentBuilder(Class<?> target, Context context) {
        super(target, context);
    }

    public IntentBuilder put(String key, Object value) {
        putExtra(key, value);
        return this;
    }
}
