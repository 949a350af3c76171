package com.calrovia.businesslogic.config;

import com.calrovia.businesslogic.clientid.ClientIdStore;

/**
 * The client id sent with requests: the current account's, else the install's last one.
 */
public class ClientConfig {
    private static final ClientConfig instance = new ClientConfig();

    public static ClientConfig getInstance() {
        return instance;
    }

    public String getClientId() {
        ClientIdStore store = ClientIdStore.getInstance();
        String id = store.getClientId(store.getCurrentAccount());
        return id != null ? id : store.getDefaultId();
    }
}
