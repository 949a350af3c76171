package com.calrovia.stub.cloud;

import com.calrovia.commonlogic.config.DomainConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the outside sign-in services that the phone's SDKs ask, which cannot be had here:
 * the carrier's one-key gateway ("/signin/carrierToken": the one-key token for the SIM's number,
 * which /sessions_service/loginByMobileFlash and getMobileByFlash turn back into the number) and
 * QQ's sign-in ("/signin/qqToken": the access token QQ gives the app for the QQ user signed in on
 * the phone, which the cloud's QQ login takes for that user only). Served beside the cloud
 * stand-in; the SDK stand-ins reach it by {@link #ask} at the app's server address (CONFIG_DOMAIN).
 */
public final class SignInHandler extends ApiHandler {

    SignInHandler(CloudState state) {
        super(state);
    }

    @Override
    protected Object handle(String action, Call call) throws Failure {
        Map<String, Object> data = new LinkedHashMap<>();
        switch (action) {
            case "carrierToken":
                data.put("token", state.issueOnekeyToken(call.required("mobile")));
                return data;
            case "qqToken": {
                String openId = call.required("openId");
                data.put("openid", openId);
                data.put("access_token", state.issueQqToken(openId));
                data.put("expires_in", String.valueOf(CloudState.TOKEN_LIFE_MS / 1000));
                return data;
            }
            default:
                throw new Failure(404, "no such path: /signin/" + action);
        }
    }

    /**
     * The phone's side: posts {key: value} to the service at the app's server address; the
     * reply's data, or null when the service cannot be reached or refuses.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> ask(String action, String key, String value) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(DomainConfig.domainUrl + "/signin/" + action).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(Json.write(Collections.singletonMap(key, value)).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                Map<String, Object> reply = (Map<String, Object>) Json.parse(read(in));
                return Long.valueOf(200).equals(reply.get("code")) ? (Map<String, Object>) reply.get("data") : null;
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
