/*
 * Each test registers a new mobile number with the SMS code that the CloudServer records for it,
 * which also logs the manager in, then runs one account operation and checks both the callback
 * code and the local state. Codes are 200 for success and anything else for failure. setUp points
 * the app at the server and drops the UserManager and UserDbHelper singletons, so init builds them
 * again for the application of this test. Several tests write a stale user to the local database
 * first, so that a later read passes only if the user comes from the server.
 */
package com.calrovia.component.usermanager;

import static com.calrovia.component.usermanager.CloudTestSupport.reset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.commonlogic.config.ServerConfig;
import com.calrovia.component.usermanager.CloudTestSupport.LoginOutcome;
import com.calrovia.component.usermanager.CloudTestSupport.Outcome;
import com.calrovia.component.usermanager.database.UserDbHelper;
import com.calrovia.component.usermanager.database.entity.User;
import com.calrovia.component.usermanager.net.bean.ThirdPartyBinding;
import com.calrovia.component.usermanager.net.callback.BindingCallback;
import com.calrovia.component.usermanager.net.callback.SyncCallback;
import com.calrovia.component.usermanager.util.AccountPrefs;
import com.calrovia.foundation.AppContext;
import com.calrovia.stub.cloud.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * UserManager against the cloud stand-in: registration by mobile and SMS code, login with account
 * and password, reading and updating the user, changing the password, syncing the user, and the
 * Taobao binding.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UserManagerTest {
    /**
     * Static, so numbers keep counting across tests and every mobile is new to the server; the
     * first call gives "139000" + 10001 = "13900010001".
     */
    private static final AtomicInteger numbers = new AtomicInteger();
    private CloudServer cloud;
    private UserManager manager;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        cloud = CloudTestSupport.cloud();
        // Singletons are cleared before init, not after, so the manager and database made next
        // belong to this test's application.
        reset(UserManager.class, "singleton");
        reset(UserDbHelper.class, "instance");
        UserManager.init(null, ServerConfig.getEnvironment());
        manager = UserManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        // the user database of this test's accounts is not left open for the next test class
        reset(UserDbHelper.class, "instance");
    }

    private static String newMobile() {
        return "139000" + (10000 + numbers.incrementAndGet());
    }

    /**
     * The SMS send must succeed before registration, as the code to register with only exists once
     * sent; the registration code itself is left for callers to assert.
     */
    private LoginOutcome register(String mobile, String password) {
        Outcome sent = new Outcome();
        manager.sendSmsAuthCode(mobile, "", sent);
        assertEquals(200, sent.await());
        LoginOutcome registered = new LoginOutcome();
        // The code is read back from the server's record of the last SMS sent to this mobile.
        manager.registerAccount(mobile, password, cloud.lastSmsCode(mobile), registered);
        registered.await();
        return registered;
    }

    /**
     * Returns only the callback code, so callers check the logged-in state themselves.
     */
    private int login(String mobile, String password) {
        LoginOutcome outcome = new LoginOutcome();
        manager.login(mobile, password, outcome);
        return outcome.await();
    }

    @Test
    public void registerByMobileWithSmsCodeLogsInAndKeepsTheUser() {
        String mobile = newMobile();
        LoginOutcome registered = register(mobile, "secret1");
        assertEquals(200, (int) registered.code);
        // Registration also logs in: the login user id is the one in the response and the local
        // user has the registered mobile.
        assertEquals(registered.response.userId, manager.getLoginUserId());
        assertEquals(mobile, manager.getLoginUser().getMobile());
        assertTrue(manager.getLoginMsg().isLSAccount());

        LoginOutcome wrongCode = new LoginOutcome();
        // A second new number never had a code sent, so "000000" must be refused.
        manager.registerAccount(newMobile(), "secret1", "000000", wrongCode);
        assertNotEquals(200, wrongCode.await());
    }

    @Test
    public void smsCodeCheckAcceptsTheSentCodeAndRefusesAnother() {
        String mobile = newMobile();
        Outcome sent = new Outcome();
        manager.sendSmsAuthCode(mobile, "", sent);
        assertEquals(200, sent.await());
        String code = cloud.lastSmsCode(mobile);
        Outcome wrong = new Outcome();
        // The wrong code always differs from the sent one: if the server's code happens to be
        // "000000", "111111" is used.
        manager.checkSmsAuthCode(mobile, code.equals("000000") ? "111111" : "000000", wrong);
        assertNotEquals(200, wrong.await());
        Outcome right = new Outcome();
        manager.checkSmsAuthCode(mobile, code, right);
        assertEquals(200, right.await());
    }

    @Test
    public void loginChecksTheEncodedPassword() {
        String mobile = newMobile();
        long id = register(mobile, "secret2").response.userId;
        // Logging out first makes both logins below start from the logged-out state.
        manager.logout();

        // A wrong password fails and leaves the manager logged out.
        assertNotEquals(200, login(mobile, "wrong"));
        assertFalse(manager.isLogin());
        assertEquals(200, login(mobile, "secret2"));
        assertEquals(id, manager.getLoginUserId());
    }

    @Test
    public void updatedUserIsReadBackFromTheServer() throws Exception {
        LoginOutcome registered = register(newMobile(), "secret3");
        // updateUser gets a clone, so the name and height go to the server through the update, not
        // by editing the object getLoginUser returned.
        User user = manager.getLoginUser().clone();
        user.setName("Alice");
        user.setHeight(171);
        Outcome updated = new Outcome();
        manager.updateUser(user, updated);
        assertEquals(200, updated.await());

        // A stale name is saved locally so the read below can only give "Alice" if it takes the
        // user from the server.
        User stale = manager.getLoginUser();
        stale.setName("stale");
        UserDbHelper.saveUser(stale);
        LoginOutcome read = new LoginOutcome();
        manager.getLoginUser(registered.response, read);
        assertEquals(200, read.await());
        assertEquals("Alice", manager.getLoginUser().getName());
        // Height is compared as a double with a 0.001 tolerance.
        assertEquals(171, manager.getLoginUser().getHeight(), 0.001);
    }

    @Test
    public void changedPasswordReplacesTheOldOne() {
        String mobile = newMobile();
        register(mobile, "old-pass");
        Outcome wrongOld = new Outcome();
        // A wrong old password must be refused before the real change is tried.
        manager.changePassword(manager.getLoginUserId(), "not-it", "x", wrongOld);
        assertNotEquals(200, wrongOld.await());
        Outcome changed = new Outcome();
        manager.changePassword(manager.getLoginUserId(), "old-pass", "new-pass", changed);
        assertEquals(200, changed.await());
        // After logout the old password must fail and the new one succeed, so the change reached
        // the server.
        manager.logout();

        assertNotEquals(200, login(mobile, "old-pass"));
        assertEquals(200, login(mobile, "new-pass"));
    }

    @Test
    public void syncFromServerReplacesTheLocalUser() throws Exception {
        register(newMobile(), "secret4");
        User user = manager.getLoginUser().clone();
        user.setName("Bob");
        Outcome updated = new Outcome();
        manager.updateUser(user, updated);
        updated.await();
        User stale = manager.getLoginUser();
        stale.setName("stale");
        UserDbHelper.saveUser(stale);

        AtomicReference<Boolean> result = new AtomicReference<>();
        // A failed sync also sets the result, to false, so the wait ends either way and the
        // assertion reports it.
        manager.syncFromServer(new SyncCallback() {
            @Override
            public void onSyncSuccess(boolean success) {
                result.set(success);
            }

            @Override
            public void onSyncFailed(int code, String msg) {
                result.set(false);
            }
        });
        CloudTestSupport.waitFor(() -> result.get() != null);
        assertTrue(result.get());
        assertEquals("Bob", manager.getLoginUser().getName());
        // A successful sync also stores a max timestamp for the user above zero.
        assertTrue(AccountPrefs.getMaxTs(manager.getLoginUserId()) > 0);
    }

    @Test
    public void taobaoBindingShowsInTheBindingsUntilUnbound() {
        register(newMobile(), "secret5");
        Outcome bound = new Outcome();
        // The binding is checked twice: on the server through bindings() and in the local
        // AccountPrefs flag, before and after unbinding.
        manager.bindTaobaoToCalrovia("tb-open-id", "tb-token", bound);
        assertEquals(200, bound.await());
        assertTrue(bindings().isTaobaoBinding());
        assertTrue(AccountPrefs.isTaobaoBound());

        Outcome unbound = new Outcome();
        manager.unBindTaobaoToCalrovia(unbound);
        assertEquals(200, unbound.await());
        assertFalse(bindings().isTaobaoBinding());
        assertFalse(AccountPrefs.isTaobaoBound());
    }

    /**
     * Asks the server for the user's third-party bindings; a failure throws from the callback
     * instead of leaving the reference empty.
     */
    private ThirdPartyBinding bindings() {
        AtomicReference<ThirdPartyBinding> got = new AtomicReference<>();
        manager.check3rdBindings(new BindingCallback() {
            @Override
            public void onSuccess(ThirdPartyBinding binding) {
                got.set(binding);
            }

            @Override
            public void onFailed(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        CloudTestSupport.waitFor(() -> got.get() != null);
        return got.get();
    }
}
