/*
 * Callback taking a single count; unlike most callbacks here, it extends no LogicCallback.
 */
package com.calrovia.component.weightmanager.manager;

public interface ConflictCountCallback {
    void onCount(int count);
}
