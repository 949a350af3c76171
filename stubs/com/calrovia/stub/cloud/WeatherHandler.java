package com.calrovia.stub.cloud;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud stand-in (see CloudServer): "/weather_service/". As no weather source is here, the
 * operator publishes each city's forecast and the app gets it back:
 * <ul>
 * <li>publish (POST: city, lat, lng, days = [{type, typeName, minTemperature, maxTemperature, aqi}],
 * first day today) keeps the forecast with its publish time.</li>
 * <li>getWeatherList (city) and getWeatherListByLocation (lat, lng, optional city: the nearest
 * published place) answer {"updateTime", "weatherList": [{..., "dateStamp"}]}; an unknown place is
 * code 404.</li>
 * </ul>
 */
final class WeatherHandler extends ApiHandler {
    private static final class Forecast {
        String city;
        double lat;
        double lng;
        long updateTime;
        List<Map<String, Object>> days = new ArrayList<>();
    }

    private final Map<String, Forecast> forecasts = new LinkedHashMap<>();

    WeatherHandler(CloudState state) {
        super(state);
    }

    @Override
    protected synchronized Object handle(String action, Call call) throws Failure {
        switch (action) {
            case "publish":
                return publish(call);
            case "getWeatherList": {
                Forecast f = forecasts.get(call.required("city"));
                if (f == null) throw new Failure(404, "no weather for " + call.text("city"));
                return reply(f);
            }
            case "getWeatherListByLocation":
                return reply(nearest(call));
            default:
                throw new Failure(404, "no such path: /weather_service/" + action);
        }
    }

    @SuppressWarnings("unchecked")
    private Object publish(Call call) throws Failure {
        Forecast f = new Forecast();
        f.city = call.required("city");
        f.lat = number(call.text("lat"));
        f.lng = number(call.text("lng"));
        f.updateTime = System.currentTimeMillis();
        Object days = call.body.get("days");
        if (!(days instanceof List) || ((List<Object>) days).isEmpty()) {
            throw new Failure(400, "days are required");
        }
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (Object d : (List<Object>) days) {
            Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) d);
            item.put("dateStamp", day.getTimeInMillis());
            f.days.add(item);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        forecasts.put(f.city, f);
        return null;
    }

    private Forecast nearest(Call call) throws Failure {
        String city = call.text("city");
        if (city != null && forecasts.containsKey(city)) return forecasts.get(city);
        String lat = call.text("lat"), lng = call.text("lng");
        if (lat == null || lng == null) throw new Failure(400, "lat and lng are required");
        double la = number(lat), lo = number(lng);
        Forecast best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Forecast f : forecasts.values()) {
            double d = (f.lat - la) * (f.lat - la) + (f.lng - lo) * (f.lng - lo);
            if (d < bestDistance) {
                best = f;
                bestDistance = d;
            }
        }
        if (best == null) throw new Failure(404, "no weather near " + lat + "," + lng);
        return best;
    }

    private static Object reply(Forecast f) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("city", f.city);
        data.put("updateTime", f.updateTime);
        data.put("weatherList", f.days);
        return data;
    }

    private static double number(String s) throws Failure {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Failure(400, "not a number: " + s);
        }
    }
}
