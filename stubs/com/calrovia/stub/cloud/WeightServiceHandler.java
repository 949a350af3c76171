package com.calrovia.stub.cloud;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the cloud stand-in (see CloudServer): "/weight_service/". Keeps each user's weight
 * records (measurementDate "yyyy-MM-dd HH:mm:ss"), moods and target; syncs them by a cursor on the
 * measurement time (newer ones, or older history a page at a time); computes daily, weekly
 * (from Monday) and monthly averages from the stored records; keeps scale readings no user of the
 * phone owned until one claims them.
 */
final class WeightServiceHandler extends ApiHandler {
    static final int ALREADY_SUBMITTED = 475;
    static final int NO_RECORD = 10010;
    private static final int PAGE = 100;

    private final Map<Long, Map<String, Map<String, Object>>> weights = new HashMap<>();
    private final Map<Long, Map<String, Map<String, Object>>> moods = new HashMap<>();
    private final Map<Long, List<Map<String, Object>>> targets = new HashMap<>();
    private final Map<String, Map<String, Object>> conflicts = new LinkedHashMap<>();

    WeightServiceHandler(CloudState state) {
        super(state);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object handle(String action, Call call) throws Failure {
        CloudState.Account self = call.user();
        synchronized (this) {
            Map<String, Map<String, Object>> mine = mapOf(weights, self.id);
            switch (action) {
                case "submitWeights": {
                    List<String> fails = new ArrayList<>();
                    for (Map<String, Object> w : list(call, "weights")) {
                        Object id = w.get("id");
                        Object owner = w.get("userId");
                        if (id == null || !(w.get("weight") instanceof Number) || time(w) < 0
                                || (owner != null && ((Number) owner).longValue() != self.id)) {
                            fails.add(String.valueOf(id));
                            continue;
                        }
                        if (w.get("deleted") instanceof Number && ((Number) w.get("deleted")).intValue() != 0) {
                            mine.remove(id.toString());
                            continue;
                        }
                        w.put("userId", self.id);
                        w.remove("isUpdated");
                        mine.put(id.toString(), w);
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("failList", fails);
                    return data;
                }
                case "setWeightMood":
                    for (Map<String, Object> m : list(call, "moods")) {
                        if (m.get("id") == null) throw new Failure(400, "mood without id");
                        m.put("userId", self.id);
                        m.remove("isUpdated");
                        mapOf(moods, self.id).put(m.get("id").toString(), m);
                    }
                    return null;
                case "setWeightTarget": {
                    double target = Double.parseDouble(call.required("weight"));
                    Map<String, Object> latest = newest(mine);
                    double origin = latest == null ? 0 : ((Number) latest.get("weight")).doubleValue();
                    Map<String, Object> t = new LinkedHashMap<>();
                    List<Map<String, Object>> mineTargets = targets.get(self.id);
                    if (mineTargets == null) targets.put(self.id, mineTargets = new ArrayList<>());
                    t.put("id", (long) mineTargets.size() + 1);
                    t.put("userId", self.id);
                    t.put("weightId", latest == null ? null : latest.get("id"));
                    t.put("weight", target);
                    t.put("originWeight", origin);
                    t.put("goal", origin == 0 || target == origin ? 0 : target < origin ? 1 : 2);
                    t.put("updated", System.currentTimeMillis());
                    mineTargets.add(t);
                    return null;
                }
                case "getWeightTarget": {
                    List<Map<String, Object>> mineTargets = targets.get(self.id);
                    if (mineTargets != null && !mineTargets.isEmpty()) return mineTargets.get(mineTargets.size() - 1);
                    Map<String, Object> none = new LinkedHashMap<>();
                    none.put("userId", self.id);
                    return none;
                }
                case "syncWeights":
                    return sync(self.id, mine, call);
                case "syncDailyAverages":
                    return syncAverages(mine, Calendar.DAY_OF_MONTH, call);
                case "syncWeeklyAverages":
                    return syncAverages(mine, Calendar.WEEK_OF_YEAR, call);
                case "syncMonthlyAverages":
                    return syncAverages(mine, Calendar.MONTH, call);
                case "submitConflictWeights": {
                    int added = 0;
                    for (Map<String, Object> w : list(call, "weights")) {
                        Object id = w.get("id");
                        if (id == null || conflicts.containsKey(id.toString()) || time(w) < 0) continue;
                        w.remove("isUpdated");
                        conflicts.put(id.toString(), w);
                        added++;
                    }
                    if (added == 0) throw new Failure(ALREADY_SUBMITTED, "readings already submitted");
                    return null;
                }
                case "confirmWeight": {
                    Map<String, Object> w = conflicts.remove(call.required("id"));
                    if (w == null) throw new Failure(NO_RECORD, "no such reading");
                    w.put("userId", self.id);
                    mine.put(w.get("id").toString(), w);
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("userId", self.id);
                    return data;
                }
                case "getWeightsByIds": {
                    List<Object> found = new ArrayList<>();
                    for (Object id : (List<Object>) call.body.getOrDefault("ids", new ArrayList<>())) {
                        Map<String, Object> w = mine.containsKey(id.toString()) ? mine.get(id.toString()) : conflicts.get(id.toString());
                        if (w != null) found.add(w);
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("weights", found);
                    return data;
                }
                default:
                    throw new Failure(404, "no such path: /weight_service/" + action);
            }
        }
    }

    /**
     * Newer records (isNew: measured after ts, oldest first) or older history (measured before
     * ts, newest first), a page at a time; ts of the reply is the last one sent (-1 for none).
     */
    private Map<String, Object> sync(long userId, Map<String, Map<String, Object>> mine, Call call) {
        long ts = Long.parseLong(call.text("ts") == null ? "0" : call.text("ts"));
        boolean isNew = call.flag("isNew");
        List<Map<String, Object>> sorted = new ArrayList<>(mine.values());
        sorted.sort(Comparator.comparingLong(WeightServiceHandler::time));
        if (!isNew) java.util.Collections.reverse(sorted);
        List<Map<String, Object>> page = new ArrayList<>();
        List<Object> pageMoods = new ArrayList<>();
        List<Object> pageTargets = new ArrayList<>();
        long last = -1;
        for (Map<String, Object> w : sorted) {
            long t = time(w);
            if (isNew ? t <= ts : t >= ts) continue;
            if (page.size() == PAGE) break;
            page.add(w);
            last = t;
            for (Map<String, Object> m : mapOf(moods, userId).values()) {
                if (w.get("id").equals(m.get("weightId"))) pageMoods.add(m);
            }
            for (Map<String, Object> target : targets.getOrDefault(userId, new ArrayList<Map<String, Object>>())) {
                if (w.get("id").equals(target.get("weightId"))) pageTargets.add(target);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ts", last);
        data.put("firstTs", first(mine.values()));
        data.put("weights", page);
        data.put("moods", pageMoods);
        data.put("targets", pageTargets);
        return data;
    }

    /** The averages per period, paged by the period start like the records are by time. */
    private Map<String, Object> syncAverages(Map<String, Map<String, Object>> mine, int period, Call call) {
        TreeMap<Long, List<Map<String, Object>>> groups = new TreeMap<>();
        for (Map<String, Object> w : mine.values()) {
            long start = periodStart(time(w), period);
            List<Map<String, Object>> g = groups.get(start);
            if (g == null) groups.put(start, g = new ArrayList<>());
            g.add(w);
        }
        long ts = Long.parseLong(call.text("ts") == null ? "0" : call.text("ts"));
        boolean isNew = call.flag("isNew");
        List<Object> page = new ArrayList<>();
        long last = -1;
        for (Map.Entry<Long, List<Map<String, Object>>> e : (isNew ? groups : groups.descendingMap()).entrySet()) {
            if (isNew ? e.getKey() < ts : e.getKey() >= ts) continue;
            if (page.size() == PAGE) break;
            page.add(average(e.getKey(), e.getValue()));
            last = e.getKey();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ts", last);
        data.put("firstTs", groups.isEmpty() ? 0 : groups.firstKey());
        data.put("averages", page);
        return data;
    }

    private static Map<String, Object> average(long start, List<Map<String, Object>> group) {
        Map<String, Object> avg = new LinkedHashMap<>();
        avg.put("id", String.valueOf(start));
        avg.put("userId", group.get(0).get("userId"));
        avg.put("measurementDate", start);
        long updated = 0;
        for (String key : new String[]{"weight", "bmi", "pbf"}) {
            double sum = 0;
            int n = 0;
            for (Map<String, Object> w : group) {
                if (w.get(key) instanceof Number) {
                    sum += ((Number) w.get(key)).doubleValue();
                    n++;
                }
            }
            if (n > 0) avg.put(key, Math.round(sum / n * 100d) / 100d);
        }
        for (Map<String, Object> w : group) {
            if (w.get("updated") instanceof Number) updated = Math.max(updated, ((Number) w.get("updated")).longValue());
        }
        avg.put("updated", updated);
        return avg;
    }

    private static long periodStart(long time, int period) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (period == Calendar.WEEK_OF_YEAR) {
            c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        } else if (period == Calendar.MONTH) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    /** The measurement time of a record in ms, -1 when its date is missing or malformed. */
    private static long time(Map<String, Object> w) {
        Object date = w.get("measurementDate");
        if (date == null) return -1;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date.toString()).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private static long first(Iterable<Map<String, Object>> records) {
        long first = 0;
        for (Map<String, Object> w : records) {
            long t = time(w);
            if (first == 0 || t < first) first = t;
        }
        return first;
    }

    private static Map<String, Object> newest(Map<String, Map<String, Object>> mine) {
        Map<String, Object> newest = null;
        for (Map<String, Object> w : mine.values()) {
            if (newest == null || time(w) > time(newest)) newest = w;
        }
        return newest;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Call call, String key) throws Failure {
        Object v = call.body.get(key);
        if (!(v instanceof List)) throw new Failure(400, key + " is required");
        return (List<Map<String, Object>>) v;
    }

    private static Map<String, Map<String, Object>> mapOf(Map<Long, Map<String, Map<String, Object>>> all, long userId) {
        Map<String, Map<String, Object>> m = all.get(userId);
        if (m == null) all.put(userId, m = new LinkedHashMap<>());
        return m;
    }
}
