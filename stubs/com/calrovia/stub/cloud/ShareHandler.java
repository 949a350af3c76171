package com.calrovia.stub.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the cloud stand-in (see CloudServer): "/share_service/". getShareUrl (token) records what
 * the user shares (dataType, shareDate, userName, deviceName, devices, data) and answers the address
 * of its page on the host the app called, {"shareUrl": "https://&lt;host&gt;/share/&lt;id&gt;"}.
 */
final class ShareHandler implements HttpHandler {
    private final Map<Long, Map<String, Object>> shares = new LinkedHashMap<>();
    /** The Host header of the call being answered. */
    private final ThreadLocal<String> host = new ThreadLocal<>();
    private final ApiHandler api;

    ShareHandler(CloudState state) {
        api = new ApiHandler(state) {
            @Override
            protected Object handle(String action, Call call) throws Failure {
                if (!"getShareUrl".equals(action)) {
                    throw new Failure(404, "no such path: /share_service/" + action);
                }
                return share(call.user(), call.body);
            }
        };
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        host.set(exchange.getRequestHeaders().getFirst("Host"));
        try {
            api.handle(exchange);
        } finally {
            host.remove();
        }
    }

    private synchronized Object share(CloudState.Account user, Map<String, Object> body) {
        Map<String, Object> share = new LinkedHashMap<>(body);
        share.put("userId", user.id);
        long id = shares.size() + 1;
        shares.put(id, share);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("shareUrl", "https://" + host.get() + "/share/" + id);
        return data;
    }
}
