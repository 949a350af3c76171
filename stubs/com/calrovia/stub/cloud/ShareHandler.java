package com.calrovia.stub.cloud;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the cloud stand-in (see CloudServer): "/share_service/". getShareUrl records a share of
 * the caller's data (module dataType 1 step, 2 weight, 3 sleep, 4 heart, 5 sport; the day; the
 * data as JSON) and answers the address of its page, which {@link WebPageHandler} shows under
 * "/share/&lt;id&gt;".
 */
final class ShareHandler extends ApiHandler {
    /** One recorded share. */
    static final class Share {
        final int id;
        final long userId;
        final int dataType;
        final String userName;
        final String shareDate;
        final int userCreatedDays;
        final String deviceName;
        final String data;

        Share(int id, long userId, int dataType, String userName, String shareDate, int userCreatedDays,
              String deviceName, String data) {
            this.id = id;
            this.userId = userId;
            this.dataType = dataType;
            this.userName = userName;
            this.shareDate = shareDate;
            this.userCreatedDays = userCreatedDays;
            this.deviceName = deviceName;
            this.data = data;
        }
    }

    private final List<Share> shares = new CopyOnWriteArrayList<>();

    ShareHandler(CloudState state) {
        super(state);
    }

    @Override
    protected Object handle(String action, Call call) throws Failure {
        if (!"getShareUrl".equals(action)) {
            throw new Failure(404, "no such path: /share_service/" + action);
        }
        CloudState.Account user = call.user();
        int dataType = call.number("dataType", 0);
        if (dataType < 1 || dataType > 5) {
            throw new Failure(400, "unknown dataType " + call.text("dataType"));
        }
        String shareDate = call.required("shareDate");
        Share share;
        synchronized (shares) {
            share = new Share(shares.size() + 1, user.id, dataType, call.text("userName"), shareDate,
                    call.number("userCreatedDays", -1), call.text("deviceName"), call.text("data"));
            shares.add(share);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("shareUrl", "https://" + call.host + "/share/" + share.id);
        return data;
    }

    /** The share with this id, or null. */
    Share find(int id) {
        return id >= 1 && id <= shares.size() ? shares.get(id - 1) : null;
    }
}
