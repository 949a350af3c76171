package com.calrovia.jumpaction;

import com.calrovia.jumpaction.action.JumpAction;
import com.calrovia.jumpaction.action.impl.DefaultJumpAction;

/**
 * Runs jumps through the handler registered at startup.
 */
public final class JumpRouter {
    private static final JumpRouter INSTANCE = new JumpRouter();
    private volatile DefaultJumpAction handler;

    private JumpRouter() {
    }

    public static JumpRouter getInstance() {
        return INSTANCE;
    }

    public void register(DefaultJumpAction handler) {
        this.handler = handler;
    }

    /** @return false when no handler is registered or the jump cannot be made */
    public boolean jump(JumpAction action) {
        DefaultJumpAction h = handler;
        return h != null && action != null && h.perform(action);
    }

    public boolean navigate(JumpAction action) {
        return jump(action);
    }
}
