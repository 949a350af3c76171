package com.calrovia.stub.cloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud stand-in (see CloudServer): "/ecg_service/". Keeps each account's ECG records
 * (as the app uploads them) in memory and pages them back by the time the server last changed them
 * ("updated", unique and rising):
 * <ul>
 * <li>record/upload {"records": [...]}: stores or replaces each record (by id) for the caller;</li>
 * <li>record/sync ts, userId, direction: direction 1 gives the records changed after ts (oldest
 * first), direction 0 those changed before ts (newest first), {@value #PAGE} at most; the reply's
 * ts is the cursor to ask from next, firstTs the cursor of the account's oldest record;</li>
 * <li>record/delete {"id"}: marks the record deleted, so the next sync hands the deletion on.</li>
 * </ul>
 */
final class EcgRecordHandler extends ApiHandler {
    static final int PAGE = 50;
    static final int NOT_YOURS = 403;
    static final int NO_SUCH_RECORD = 10101;

    /** record id -> record (with "userId" and "updated" set by the server). */
    private final Map<String, Map<String, Object>> records = new LinkedHashMap<>();
    private long lastStamp;

    EcgRecordHandler(CloudState state) {
        super(state);
    }

    @Override
    protected Object handle(String action, Call call) throws Failure {
        CloudState.Account user = call.user();
        synchronized (records) {
            switch (action) {
                case "record/upload":
                    return upload(user, call);
                case "record/sync":
                    return sync(user, call);
                case "record/delete":
                    return delete(user, call);
                default:
                    throw new Failure(404, "no such path: /ecg_service/" + action);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Object upload(CloudState.Account user, Call call) throws Failure {
        Object list = call.body.get("records");
        if (!(list instanceof List) || ((List<?>) list).isEmpty()) {
            throw new Failure(400, "records is required");
        }
        int count = 0;
        for (Object o : (List<?>) list) {
            if (!(o instanceof Map) || ((Map<String, Object>) o).get("id") == null) {
                throw new Failure(400, "a record without id");
            }
            Map<String, Object> record = new LinkedHashMap<>((Map<String, Object>) o);
            String id = record.get("id").toString();
            ownedOrAbsent(user, id);
            record.put("userId", user.id);
            record.put("updated", stamp());
            records.put(id, record);
            count++;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", count);
        return data;
    }

    private Object sync(CloudState.Account user, Call call) throws Failure {
        long ts = longValue(call.required("ts"));
        if (call.text("userId") != null && longValue(call.text("userId")) != user.id) {
            throw new Failure(NOT_YOURS, "not the caller's records");
        }
        final boolean newer = call.number("direction", 1) == 1;
        List<Map<String, Object>> mine = new ArrayList<>();
        long firstTs = ts;
        for (Map<String, Object> r : records.values()) {
            if (((Number) r.get("userId")).longValue() != user.id) continue;
            long updated = updated(r);
            firstTs = Math.min(firstTs, updated);
            if (newer ? updated > ts : updated < ts) mine.add(r);
        }
        Collections.sort(mine, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int c = Long.compare(updated(a), updated(b));
                return newer ? c : -c;
            }
        });
        List<Map<String, Object>> page = mine.subList(0, Math.min(PAGE, mine.size()));
        long next = page.isEmpty() ? (newer ? ts : firstTs) : updated(page.get(page.size() - 1));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ts", next);
        data.put("firstTs", firstTs);
        data.put("records", new ArrayList<>(page));
        return data;
    }

    private Object delete(CloudState.Account user, Call call) throws Failure {
        String id = call.required("id");
        Map<String, Object> record = ownedOrAbsent(user, id);
        if (record == null) throw new Failure(NO_SUCH_RECORD, "no such ECG record: " + id);
        record.put("deleted", true);
        record.put("updated", stamp());
        return null;
    }

    /** The caller's record with this id, or null when there is none; refuses another's. */
    private Map<String, Object> ownedOrAbsent(CloudState.Account user, String id) throws Failure {
        Map<String, Object> r = records.get(id);
        if (r != null && ((Number) r.get("userId")).longValue() != user.id) {
            throw new Failure(NOT_YOURS, "ECG record " + id + " belongs to another account");
        }
        return r;
    }

    private long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    private static long updated(Map<String, Object> r) {
        return ((Number) r.get("updated")).longValue();
    }

    private static long longValue(String v) throws Failure {
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new Failure(400, "not a number: " + v);
        }
    }
}
