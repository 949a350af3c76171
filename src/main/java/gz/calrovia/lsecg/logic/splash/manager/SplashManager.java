/*
 * Fetches splash-screen entries from the server, caches the response JSON and preloads its images,
 * and later picks one entry to display from that cache. A success response goes to a
 * SplashResponseCallback on the main thread, while the JSON is written to a file and its images
 * preloaded on the write executor. getSplashInfoFromCache reads that file, parses entries and
 * appends an ad entry. showSplashInfoList then filters by per-user daily show counts on the write
 * executor. Back on the main thread, getSplashFromList picks an entry by time window and a stored
 * preference that rotates through entries by online time.
 */
package gz.calrovia.lsecg.logic.splash.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.calrovia.utils.PreferenceHelper;
import com.calrovia.ble.tools.PLogUtil;
import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.commonlogic.config.LogicConfig;
import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;
import com.calrovia.foundation.AppContext;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import gz.calrovia.lsecg.R;
import gz.calrovia.lsecg.application.CalroviaApplication;
import gz.calrovia.lsecg.db.DataService;
import gz.calrovia.lsecg.logic.LogicServices;
import gz.calrovia.lsecg.logic.splash.dto.SplashInfo;
import gz.calrovia.lsecg.logic.splash.database.module.SplashControl;
import gz.calrovia.lsecg.logic.splash.protocol.GetSplashInfoRequest;
import gz.calrovia.lsecg.logic.splash.protocol.GetSplashInfoResponse;
import gz.calrovia.lsecg.logic.user.database.module.AppConfigProperties;
import gz.calrovia.lsecg.utils.AssetFileUtil;
import gz.calrovia.lsecg.utils.DateUtils;
import gz.calrovia.lsecg.utils.ImageUtil;
import gz.calrovia.lsecg.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashManager extends BaseAppLogicManager {

    /**
     * Name of the file that processSuccessResponse writes the raw response to and
     * getSplashInfoFromCache reads back, so both must use the same value.
     */
    private static final String FILE_NAME = "LSSport_android_splash";
    /**
     * Error codes passed to callbacks; the same number means different things per method, e.g. 1
     * is a failed image load in getSplashBitmap but a missing or malformed cache file in
     * getSplashInfoFromCache.
     */
    private static final int DATA_ERROR_ONE = 1;
    private static final int DATA_ERROR_TWO = 2;
    private static final int DATA_ERROR_THREE = 3;
    private static final int DATA_ERROR_FOUR = 4;

    /**
     * Preference key holding the online time of the last splash chosen by getSplashFromList; 0
     * means none has been chosen yet.
     */
    private static final String IS_SHOW = "is_show";

    /**
     * Instance state, reset at the start of each getSameSplash call. It stops that call's outer
     * loop once a duplicate is found.
     */
    private boolean isSame = false;

    /**
     * Only sends the request; the result arrives asynchronously through processSuccessResponse or
     * processFailResponse.
     */
    public void getSplashInfo(int page) {
        GetSplashInfoRequest request = new GetSplashInfoRequest(page);
        sendRequest(request);
    }

    /**
     * Null when the user has no stored show records, as returned by the database manager.
     */
    public List<SplashControl> getSplashControlInfoList(long uiD) {
        SplashControlDbManager splashControlDbManager = DataService.getInstance().getSplashDbManager();
        return splashControlDbManager.querySplashControls(uiD);
    }

    public SplashControl getSplashControlInfo(long uiD, long sidId) {
        SplashControlDbManager splashControlDbManager = DataService.getInstance().getSplashDbManager();
        return splashControlDbManager.querySplashControl(uiD, sidId);
    }

    public void updateSplashDbInfo(SplashControl splashControl) {
        SplashControlDbManager splashControlDbManager = DataService.getInstance().getSplashDbManager();
        splashControlDbManager.saveSplashControl(splashControl);
    }

    /**
     * Adapts the image loader's four callbacks to the two-method BitmapLoadCallback: failure
     * reports 1, cancellation reports 2, and start is ignored.
     */
    public void getSplashBitmap(String imgUrl, BitmapLoadCallback callback) {
        // A null url or callback returns without invoking any callback.
        if (imgUrl == null || callback == null) {
            return;
        }
        ImageUtil.loadImage2(imgUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.d("SplashLog", "onLoadingFailed: failReason=" + failReason.toString());
                callback.onLoadFailed(DATA_ERROR_ONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.d("SplashLog", "onLoadingComplete: bitmap=" + loadedImage);
                callback.onLoadComplete(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                callback.onLoadFailed(DATA_ERROR_TWO);
            }
        });
    }

    /**
     * Handles only splash requests; other request types fall through without any action.
     */
    @Override
    protected void processSuccessResponse(final BaseResponse response, final LogicCallback delegate, String requestKey, Intent intent) {
        if (response.getmRequest() instanceof GetSplashInfoRequest) {
            CalroviaApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A delegate that is not a SplashResponseCallback receives nothing, though the
                    // JSON is still saved below.
                    if (delegate == null || !(delegate instanceof SplashResponseCallback)) {
                        return;
                    }
                    JSONObject jsonObject = ((GetSplashInfoResponse) response).getSplashResponse();
                    ((SplashResponseCallback) delegate).onSplashResponse(jsonObject);
                }
            });
            // Runs separately from the main-thread delivery above, so the file may be written
            // before or after the delegate sees the JSON.
            executeWriteDbTask(new Runnable() {
                @Override
                public void run() {
                    AssetFileUtil.saveJson(FILE_NAME, ((GetSplashInfoResponse) response).getSplashResponse());
                    saveSplashImgToCache(((GetSplashInfoResponse) response).getSplashResponse());
                }
            });
        }
    }

    /**
     * Walks the "list" array and asks the image utility to cache each entry's "img" on disk.
     * getString and getLong throw when a key is missing, and the single catch then stops
     * preloading for all later entries.
     */
    private void saveSplashImgToCache(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            if (jsonArray == null)
                return;
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject object = jsonArray.getJSONObject(j);
                String imgUrl = object.getString("img");
                String id = String.valueOf(object.getLong("id"));
                if (imgUrl != null) {
                    ImageUtil.preloadImageToDisk(imgUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the server's error message and code to the delegate for splash requests only; a null
     * response or delegate is ignored.
     */
    @Override
    protected void processFailResponse(BaseResponse response, LogicCallback delegate, String requestKey, Intent intent) {
        if (response == null || delegate == null) {
            return;
        }
        if (response.getmRequest() instanceof GetSplashInfoRequest) {
            ((SplashResponseCallback) delegate).onSplashRequestFailed(response.getErrorMsg(), response.getErrorCode());
        }
    }

    /**
     * Error 1 means the cache file is missing or not valid JSON, and 2 means parsing produced no
     * list. Otherwise the result arrives later through showSplashInfoList on the main thread.
     */
    public void getSplashInfoFromCache(final SplashInfoCallback callback) {
        String jsonData = AssetFileUtil.readString(FILE_NAME, AppContext.getInstance().getApplicationContext());
        if (jsonData == null) {
            callback.onSplashError(DATA_ERROR_ONE);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            List<SplashInfo> list = parseJsonData(jsonObject);
            // Appends the ad entry to the parsed list in place; when parsing returned null the
            // entry goes into a local list that is discarded, so the null check below still fires.
            createGDTSplashDto(list);
            if (list == null || list.size() <= 0) {
                callback.onSplashError(DATA_ERROR_TWO);
                return;
            }
            showSplashInfoList(list, callback);

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onSplashError(DATA_ERROR_ONE);
        }
    }

    /**
     * Builds one entry with type 2 and id Long.MAX_VALUE, using the app config's ad flag to decide
     * whether it can fall inside the display time window. Its count of 0 makes showSplashInfoList
     * keep it without any database check.
     */
    private void createGDTSplashDto(List<SplashInfo> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        boolean isSplashAds = false;
        // With no app config available, ads are treated as off.
        AppConfigProperties appConfigProperties = LogicServices.getInstance().getUserManager().getAppConfigProperties();
        if (appConfigProperties != null) {
            isSplashAds = appConfigProperties.isSplashAds();
        }
        PLogUtil.e("createGDTSplashDto isSplashAds = " + isSplashAds);
        // The ad entry is always added; with ads off its offline time of 1 keeps it out of the display window
        if (isSplashAds) {
            SplashInfo splashInfo = new SplashInfo();
            splashInfo.setType(2);
            splashInfo.setId(Long.MAX_VALUE);
            splashInfo.setAppName("GDT");
            splashInfo.setCount(0);
            splashInfo.setCreated(1L);
            // Online time 1 and offline time Long.MAX_VALUE make the entry active at any current
            // time when ads are on.
            splashInfo.setOnlineTimeSetting(1L);
            splashInfo.setOfflineTimeSetting(Long.MAX_VALUE);
            splashInfo.setTime(3);
            list.add(splashInfo);
        } else {
            SplashInfo splashInfo = new SplashInfo();
            splashInfo.setType(2);
            splashInfo.setId(Long.MAX_VALUE);
            splashInfo.setAppName("GDT");
            splashInfo.setCount(0);
            splashInfo.setCreated(1L);
            splashInfo.setOnlineTimeSetting(1L);
            splashInfo.setOfflineTimeSetting(1L);
            splashInfo.setTime(3);
            list.add(splashInfo);
        }

    }

    /**
     * Empty or null input reports error 3 straight away. Otherwise the database filtering runs on
     * the write executor and the final choice and callback run on the main thread. Error 4 is
     * reported when nothing passes either stage.
     */
    public void showSplashInfoList(final List<SplashInfo> list, final SplashInfoCallback callback) {
        if (list == null || list.size() == 0) {
            if (callback != null) {
                callback.onSplashError(DATA_ERROR_THREE);
            }
            return;
        }
        executeWriteDbTask(new Runnable() {
            @Override
            public void run() {
                // Show records are looked up once per call for the logged-in user and matched to
                // entries by splash id.
                long userId = CalroviaApplication.getLoginUserId2();
                SplashInfo splashInfo;
                SplashControl splashControl;
                final List<SplashInfo> shouldShowList = new ArrayList<>();
                List<SplashControl> splashControlsList = getSplashControlInfoList(userId);
                for (int i = 0; i < list.size(); i++) {
                    // A count of 0 means no daily limit, so the entry is kept without consulting
                    // the database.
                    if (list.get(i).getCount() == 0) {
                        shouldShowList.add(list.get(i));
                    } else {
                        // A user with no records at all has shown nothing yet, so every limited
                        // entry is eligible.
                        if (splashControlsList == null || splashControlsList.size() == 0) {
                            Log.d("SplashLog", "run: splashControlInfo==null 添加数据库");
                            shouldShowList.add(list.get(i));
                        } else {
                            splashInfo = list.get(i);
                            boolean isExitDb = false;
                            splashControl = null;
                            // Linear search for the record whose splash id equals this entry's id;
                            // the loop breaks on the first match so splashControl refers to it.
                            for (int j = 0; j < splashControlsList.size(); j++) {
                                splashControl = splashControlsList.get(j);
                                if (splashInfo.getId().longValue() == splashControl.getSplashId()) {
                                    Log.d("SplashLog", "run: 本地数据库存在这个闪屏id=" + splashInfo.getId());
                                    isExitDb = true;
                                    break;
                                }
                            }
                            Log.d("SplashLog", "run: isExitDb=" + isExitDb);
                            if (!isExitDb) {
                                shouldShowList.add(splashInfo);
                            } else {
                                // Day boundary check on the last show time: a record last shown on
                                // an earlier day has its count zeroed and saved, then the entry is
                                // kept. This method only resets counts and never increments them.
                                boolean isSameDay = DateUtils.isToday(new Date(splashControl.getLastShowTime()));
                                Log.d("SplashLog", "run: splash = sameDay=" + isSameDay);
                                if (!isSameDay) {
                                    splashControl.setShowCount(0);
                                    updateSplashDbInfo(splashControl);
                                    shouldShowList.add(splashInfo);
                                } else {
                                    Log.d("SplashLog", "run: splashDto.getCount()=" + splashInfo.getCount());
                                    Log.d("SplashLog", "run: splashControl.getShowCount()=" + splashControl.getShowCount());
                                    // Same day: kept only while the limit exceeds shows so far,
                                    // e.g. count 3 with showCount 2 is kept, with showCount 3 it
                                    // is dropped.
                                    if (splashInfo.getCount() > splashControl.getShowCount()) {
                                        shouldShowList.add(splashInfo);
                                    }
                                }
                            }
                        }
                    }
                }
                CalroviaApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (shouldShowList == null || shouldShowList.size() == 0) {
                            if (callback != null) {
                                callback.onSplashError(DATA_ERROR_FOUR);
                            }
                            return;
                        }
                        for (int i = 0; i < shouldShowList.size(); i++) {
                            Log.d("SplashLog", "run: shouldShowList=" + shouldShowList.get(i));
                        }
                        // Null here means no eligible entry is inside its online window at the
                        // current time.
                        SplashInfo showInfo = getSplashFromList(shouldShowList);
                        if (showInfo == null) {
                            if (callback != null) {
                                callback.onSplashError(DATA_ERROR_FOUR);
                            }
                            return;
                        }
                        callback.onSplashReady(showInfo);
                    }
                });
            }
        });

    }

    /**
     * Keeps entries whose online window contains the current time, sorts them newest first and
     * chooses one, storing its online time under IS_SHOW. Successive calls step to older entries.
     * Example with online times [300, 200, 100]: nothing stored picks 300. Stored 300 picks 200,
     * stored 200 picks 100. Stored 100 is not newer than the oldest, so the choice wraps back to
     * 300.
     */
    private SplashInfo getSplashFromList(List<SplashInfo> list) {
        Context context = CalroviaApplication.getInstance().getApplicationContext();
        if (context == null || list == null) {
            return null;
        }
        List<SplashInfo> ultimateShowInfo = new ArrayList<>();
        SplashInfo showInfo = null;
        long currentTime = System.currentTimeMillis();
        for (SplashInfo splashInfo : list) {
            // Both ends of the window are inclusive.
            if (currentTime >= splashInfo.getOnlineTimeSetting() && currentTime <= splashInfo.getOfflineTimeSetting()) {
                ultimateShowInfo.add(splashInfo);
            }
        }
        if (ultimateShowInfo.size() > 0) {
            // Sorted by online time, newest first
            sortSplash(ultimateShowInfo);
            long is_show = PreferenceHelper.getLong(context, IS_SHOW, 0L);
            // After the descending sort the last element has the oldest online time.
            long firstTime = ultimateShowInfo.get(ultimateShowInfo.size() - 1).getOnlineTimeSetting();
            // Rotation applies only when something was shown before and at least one active entry
            // is older than it; otherwise the code below restarts from the newest.
            if (is_show != 0 && is_show > firstTime) {
                // Collects the first group of entries sharing an online time, used to randomise
                // among ties.
                List<SplashInfo> same = getSameSplash(ultimateShowInfo);
                int endTemp = ultimateShowInfo.size();
                if (same == null) {
                    int ran = (int) (Math.random() * endTemp);
                    Log.d("SplashLog", "getSplashFromList: ran=" + ran);
                    if (ran > endTemp - 1) {
                        ran = endTemp - 1;
                    }
                    showInfo = ultimateShowInfo.get(ran);
                    PreferenceHelper.putLong(context, IS_SHOW, showInfo.getOnlineTimeSetting());
                    return showInfo;
                } else {
                    int tempLength = same.size();
                    // The first index older than the last shown entry always exists here, because
                    // the oldest entry is older than is_show by the check above.
                    for (int i = 0; i < endTemp; i++) {
                        if (is_show > ultimateShowInfo.get(i).getOnlineTimeSetting()) {
                            if (tempLength > 0) {
                                // Random offset spans as many slots as the tie group, clamped to
                                // the last index. Example: times [300, 200, 200, 100] with is_show
                                // 300 give i = 1 and a group of 2, so index 1 or 2 is chosen.
                                int ran = i + (int) (Math.random() * tempLength);
                                if (ran > endTemp - 1) {
                                    ran = endTemp - 1;
                                }
                                showInfo = ultimateShowInfo.get(ran);
                                PreferenceHelper.putLong(context, IS_SHOW, showInfo.getOnlineTimeSetting());
                                return showInfo;
                            } else {
                                showInfo = ultimateShowInfo.get(i);
                                PreferenceHelper.putLong(context, IS_SHOW, showInfo.getOnlineTimeSetting());
                                return showInfo;
                            }
                        }
                    }
                }
                return showInfo;
            }
            // Restart path: the newest entry is chosen unless every active entry shares one online
            // time, in which case one is picked at random.
            List<SplashInfo> same = getSameSplash(ultimateShowInfo);
            if (same == null || same.size() == 0) {
                Log.d("SplashLog", "getSplashFromList: same == null");
                showInfo = ultimateShowInfo.get(0);
                PreferenceHelper.putLong(context, IS_SHOW, showInfo.getOnlineTimeSetting());
            } else {
                int length = same.size();
                // The group can only match the list size when all active entries share the same
                // online time.
                if (ultimateShowInfo.size() == same.size()) {
                    int ran = (int) (Math.random() * length);
                    if (ran > ultimateShowInfo.size() - 1) {
                        ran = ultimateShowInfo.size() - 1;
                    }
                    showInfo = ultimateShowInfo.get(ran);
                    PreferenceHelper.putLong(context, IS_SHOW, showInfo.getOnlineTimeSetting());
                } else {
                    showInfo = ultimateShowInfo.get(0);
                    PreferenceHelper.putLong(context, IS_SHOW, showInfo.getOnlineTimeSetting());
                }
            }
        }
        return showInfo;
    }

    /**
     * Scans pairs in order and, for the first index i that has any later equal online time,
     * gathers i and all its matches. The shared isSame flag then ends the outer loop, so later tie
     * groups are ignored. Example: [300, 200, 200, 100, 100] yields only the two entries at 200.
     * Returns an empty list when there are no ties.
     */
    private List<SplashInfo> getSameSplash(List<SplashInfo> list) {
        if (list == null) {
            return null;
        }
        List<SplashInfo> tempList = new ArrayList<>();
        isSame = false;
        for (int i = 0; i < list.size() - 1 && !isSame; i++) {
            for (int j = i + 1; j < list.size(); j++) {
                if (list.get(i).getOnlineTimeSetting().longValue() == list.get(j).getOnlineTimeSetting().longValue()) {
                    isSame = true;
                    // contains uses SplashInfo equality, so two entries comparing equal are added
                    // only once.
                    if (!tempList.contains(list.get(i))) {
                        tempList.add(list.get(i));
                    }
                    if (!tempList.contains(list.get(j))) {
                        tempList.add(list.get(j));
                    }

                }
            }
        }
        return tempList;
    }

    /**
     * Orders by online time descending; equal times compare as 0, so Collections.sort, being
     * stable, keeps their original relative order.
     */
    private void sortSplash(List<SplashInfo> list) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                SplashInfo info1 = (SplashInfo) o1;
                SplashInfo info2 = (SplashInfo) o2;
                return compareInfos(info1, info2);
            }

            public int compareInfos(SplashInfo info1, SplashInfo info2) {
                if (info1.getOnlineTimeSetting() < info2.getOnlineTimeSetting()) {
                    return 1;
                } else if (info1.getOnlineTimeSetting().longValue() == info2.getOnlineTimeSetting().longValue()) {
                    return 0;
                } else {
                    return -1;
                }

            }

            @Override
            public boolean equals(Object obj) {
                return false;
            }
        });
    }


    /**
     * Builds SplashInfo objects from the "list" array, skipping entries without
     * "onlineTimeSetting". Missing numeric fields default to 0 and missing strings to empty
     * through the opt getters. Any exception stops parsing and returns whatever entries were built
     * so far. In debug builds only entries passing isValid(true) are returned, and a toast warns
     * when some were dropped.
     */
    private List<SplashInfo> parseJsonData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        List<SplashInfo> list = new ArrayList<>();
        List<SplashInfo> tempList = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            if (jsonArray == null)
                return null;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Long id = object.optLong("id");
                String appName = object.optString("appName");
                String img = object.optString("img");
                int jumpSeconds = object.optInt("time");
                String title = object.optString("title");
                int count = object.optInt("showCount");
                if (object.has("onlineTimeSetting")) {
                    Long onlineTimeSetting = object.optLong("onlineTimeSetting");
                    Long offlineTimeSetting = object.optLong("offlineTimeSetting");
                    Long created = object.optLong("created");
                    String url = object.optString("url");
                    SplashInfo splashInfo = new SplashInfo(id, appName, img, jumpSeconds, title, url, onlineTimeSetting, offlineTimeSetting, created, count);
                    list.add(splashInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (LogicConfig.isDebug) {
            tempList.clear();
            for (SplashInfo splashInfo : list) {
                if (splashInfo.isValid(true)) {
                    tempList.add(splashInfo);
                }
            }
            // The toast fires only when at least one parsed entry failed validation.
            if (tempList.size() != list.size()) {
                ToastUtils.showToast(CalroviaApplication.getInstance().getString(R.string.sysn_splash_error));
            }
            return tempList;
        }
        return list;
    }
}
