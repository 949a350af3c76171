package com.calrovia.component.devicemanager;

import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.component.devicemanager.callback.DataReceiveListener;
import com.calrovia.sdk.account.bean.account.AccountInfo;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the device component tests share: a stored login, a data listener that records what it is
 * handed, and waiting for work on other threads while the main looper runs.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** Stores a session as a login does (no server needed for the local jobs). */
    static void storeLogin(long userId, String token) {
        AccountInfo info = new AccountInfo();
        info.setUserId(String.valueOf(userId));
        info.setAccessToken(token);
        LSAccountManager.getInstance().saveAccountInfo(info);
    }

    /**
     * What CalroviaApplication.initServices does for the device component, on the main thread:
     * init, the measure devices of the users, the manager made and its local settings read.
     */
    static void initLikeApplication(android.app.Application app, long userId) {
        com.calrovia.component.devicemanager.manager.DeviceManager.init(app, "calrovia", "");
        com.calrovia.component.devicemanager.manager.store.DeviceBatteryStore.loadDevices(java.util.Collections.singletonList(userId));
        com.calrovia.component.devicemanager.manager.DeviceManager.getInstance().loadLocalSettings();
        // the SDK singleton outlives a test's application: it gets this one's, as at a real start
        com.calrovia.ble.LsBleManager.getInstance().initialize(app);
    }

    /** A DataReceiveListener that adds "method:argument" to calls for each call it gets. */
    static DataReceiveListener recordingListener(final List<Object[]> calls) {
        return (DataReceiveListener) Proxy.newProxyInstance(DataReceiveListener.class.getClassLoader(),
                new Class<?>[]{DataReceiveListener.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(calls, args);
                    }
                    calls.add(new Object[]{method.getName(), args == null ? null : args[0]});
                    return null;
                });
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done in time");
            }
            // the main looper runs, and the clock moves on so delayed work of the background
            // loopers becomes due
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
