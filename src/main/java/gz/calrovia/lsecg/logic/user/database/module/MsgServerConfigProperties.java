/*
 * Built by UserManager from the msgServerConfig object of the config reply.
 */
package gz.calrovia.lsecg.logic.user.database.module;

import org.json.JSONObject;

/**
 * Where the message server is reached.
 */
public class MsgServerConfigProperties {
    private String host;
    private int port;

    /**
     * Returns null for a null object; a missing host reads as an empty string and a missing port
     * as 0.
     */
    public static MsgServerConfigProperties fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        MsgServerConfigProperties config = new MsgServerConfigProperties();
        config.host = json.optString("host");
        config.port = json.optInt("port");
        return config;
    }
}
