package com.calrovia.stub.cloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud stand-in (see CloudServer): "/feedback_service/". send (token) keeps the user's
 * feedback (content required, plus flags, log and picture URLs, phone and app versions) and prints
 * it on the server's output, where the support team would read it; list (no token) is the support
 * team's reading: {"list": [every feedback kept]}.
 */
final class FeedbackHandler extends ApiHandler {
    private final List<Map<String, Object>> feedback = new ArrayList<>();

    FeedbackHandler(CloudState state) {
        super(state);
    }

    @Override
    protected synchronized Object handle(String action, Call call) throws Failure {
        if ("list".equals(action)) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", new ArrayList<>(feedback));
            return data;
        }
        if (!"send".equals(action)) {
            throw new Failure(404, "no such path: /feedback_service/" + action);
        }
        CloudState.Account user = call.user();
        String content = call.text("content");
        if (content == null || content.trim().isEmpty()) {
            throw new Failure(400, "content is required");
        }
        Map<String, Object> item = new LinkedHashMap<>(call.body);
        item.put("userId", user.id);
        feedback.add(item);
        System.out.println("[cloud] feedback from user " + user.id + ": " + content);
        return null;
    }
}
