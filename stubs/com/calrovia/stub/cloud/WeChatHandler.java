package com.calrovia.stub.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for WeChat's sign-in service (its OAuth host), which cannot be had here: "/sns/oauth2/
 * access_token" exchanges a code that a WeChat sign-in gave (see CloudServer#weChatSignIn) for an
 * access token and the user's open id, in WeChat's reply shape; the code is used up, and an unknown
 * or used code is refused with errcode 40029. The app reaches it by its setting (config/Default.xml
 * server "wechat", replaced by CONFIG_DOMAIN), so it is served beside the cloud stand-in.
 */
final class WeChatHandler implements HttpHandler {
    static final int INVALID_CODE = 40029;
    private final CloudState state;

    WeChatHandler(CloudState state) {
        this.state = state;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String q = exchange.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        String openId = exchange.getRequestURI().getPath().equals("/sns/oauth2/access_token")
                && "authorization_code".equals(query.get("grant_type")) ? state.useWeChatCode(query.get("code")) : null;
        if (openId == null) {
            reply.put("errcode", INVALID_CODE);
            reply.put("errmsg", "invalid code");
        } else {
            reply.put("access_token", state.issueWeChatToken());
            reply.put("expires_in", 7200);
            reply.put("openid", openId);
            reply.put("scope", "snsapi_userinfo");
            reply.put("unionid", "union-" + openId);
        }
        byte[] body = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
