package com.calrovia.businesslogic.clientid;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrovia.foundation.AppContext;

import java.util.UUID;

/**
 * The client id the server knows this install by, one per account: the first id put for an account
 * stays; putting one also makes that account the current one.
 */
public class ClientIdStore {
    private static final String PREFS = "client_id_store";
    private static final String KEY_CURRENT = "current_account";
    private static final String KEY_LAST = "last_client_id";
    private static final ClientIdStore instance = new ClientIdStore();

    public static ClientIdStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized String getClientId(String account) {
        return account == null ? null : prefs().getString("id_" + account, null);
    }

    public synchronized void putClientId(String account, String clientId) {
        if (account == null) return;
        SharedPreferences.Editor editor = prefs().edit().putString(KEY_CURRENT, account);
        if (getClientId(account) == null && clientId != null && !clientId.isEmpty()) {
            editor.putString("id_" + account, clientId);
        }
        editor.commit();
    }

    public String getCurrentAccount() {
        return prefs().getString(KEY_CURRENT, null);
    }

    /** The id last saved with {@link #saveLastClientId}, else one made for this install and kept. */
    public synchronized String getDefaultId() {
        String id = prefs().getString(KEY_LAST, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            saveLastClientId(id);
        }
        return id;
    }

    public void saveLastClientId(String clientId) {
        prefs().edit().putString(KEY_LAST, clientId).commit();
    }
}
