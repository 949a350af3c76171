package com.calrovia.stub.cloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud stand-in (see CloudServer): "/report_service/". uploadEvents takes the app's
 * usage events ("events": a JSON array as text, each with an eventId) and keeps them; a logged-in
 * user (token) gets a registration id, the same on each upload, answered as {"registrationId",
 * "accepted"}.
 */
final class ReportHandler extends ApiHandler {
    private final List<Object> events = new ArrayList<>();
    private final Map<Long, String> registrations = new HashMap<>();

    ReportHandler(CloudState state) {
        super(state);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected synchronized Object handle(String action, Call call) throws Failure {
        if (!"uploadEvents".equals(action)) {
            throw new Failure(404, "no such path: /report_service/" + action);
        }
        Object parsed;
        try {
            parsed = Json.parse(call.required("events"));
        } catch (IllegalArgumentException e) {
            throw new Failure(400, "events are not JSON: " + e.getMessage());
        }
        if (!(parsed instanceof List)) throw new Failure(400, "events must be an array");
        for (Object e : (List<Object>) parsed) {
            if (!(e instanceof Map) || ((Map<String, Object>) e).get("eventId") == null) {
                throw new Failure(400, "an event without eventId");
            }
        }
        events.addAll((List<Object>) parsed);
        Map<String, Object> data = new LinkedHashMap<>();
        CloudState.Account user = state.accountForToken(call.query.get("accessToken"));
        if (user != null) {
            String id = registrations.get(user.id);
            if (id == null) {
                id = "reg" + user.id + "-" + (registrations.size() + 1);
                registrations.put(user.id, id);
            }
            data.put("registrationId", id);
        }
        data.put("accepted", ((List<Object>) parsed).size());
        return data;
    }
}
