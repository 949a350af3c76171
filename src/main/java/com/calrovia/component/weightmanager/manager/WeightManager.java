/*
 * Keeps one user's weight, mood and target records and their daily, weekly and monthly averages in
 * step between a local database and a server, and feeds readings from the device data receiver
 * into that flow. Each request leaves through sendRequest with a string key and often an Intent
 * carrying record ids. Both the base class's success and fail hooks hand the reply to
 * processResponse, which picks a branch by key and updates the database, WeightSyncPreferences and
 * the caller's callback. Database work is posted as Runnables to the handler from
 * started.getInstance(), and callbacks and observer notices are posted to mLogicManagerHandler.
 * userInfo, the in-flight list putWeightRecords and the flags isRunCheck, isRun and the
 * device-sync pair are shared by all of these paths, and init or resetUser must set a user before
 * most methods do anything.
 */
package com.calrovia.component.weightmanager.manager;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.calrovia.utils.AppInfoProvider;
import com.calrovia.utils.DeviceInfoProvider;
import com.calrovia.utils.JsonUtil;
import com.calrovia.logger.Logger;
import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.commonlogic.config.AppConfig;
import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;
import com.calrovia.component.devicemanager.bean.datareceive.WeightData;
import com.calrovia.component.devicemanager.data.DeviceDataReceiver;
import com.calrovia.component.devicemanager.data.weight.callback.WeightDataCallback;
import com.calrovia.component.devicemanager.data.weight.observer.WeightDataUpdateObserver;
import com.calrovia.component.weightmanager.UserInfo;
import com.calrovia.component.weightmanager.WeightAllRecordComparator;
import com.calrovia.component.weightmanager.WeightRecordFactory;
import com.calrovia.component.weightmanager.WeightSyncPreferences;
import com.calrovia.component.weightmanager.database.manager.WeightDatabaseManager;
import com.calrovia.component.weightmanager.database.module.ConflictWeightRecord;
import com.calrovia.component.weightmanager.database.module.QQWeightRecords;
import com.calrovia.component.weightmanager.database.module.WeightAllRecord;
import com.calrovia.component.weightmanager.database.module.WeightAverageDailyRecord;
import com.calrovia.component.weightmanager.database.module.WeightAverageMonthlyRecord;
import com.calrovia.component.weightmanager.database.module.WeightAverageWeeklyRecord;
import com.calrovia.component.weightmanager.database.module.WeightMoodRecord;
import com.calrovia.component.weightmanager.database.module.WeightRecord;
import com.calrovia.component.weightmanager.database.module.WeightTargetRecord;
import gz.calrovia.lsecg.utils.NetworkUtils;
import com.calrovia.component.weightmanager.protocol.GetWeightTargetRequest;
import com.calrovia.component.weightmanager.protocol.GetWeightTargetResponse;
import com.calrovia.component.weightmanager.protocol.SetWeightMoodRequest;
import com.calrovia.component.weightmanager.protocol.SetWeightTargetRequest;
import com.calrovia.component.weightmanager.protocol.SubmitConflictWeightRequest;
import com.calrovia.component.weightmanager.protocol.SubmitWeightRequest;
import com.calrovia.component.weightmanager.protocol.SubmitWeightResponse;
import com.calrovia.component.weightmanager.protocol.SyncDailyWeightRequest;
import com.calrovia.component.weightmanager.protocol.SyncDailyWeightResponse;
import com.calrovia.component.weightmanager.protocol.SyncMonthlyWeightRequest;
import com.calrovia.component.weightmanager.protocol.SyncMonthlyWeightResponse;
import com.calrovia.component.weightmanager.protocol.SyncWeeklyWeightRequest;
import com.calrovia.component.weightmanager.protocol.SyncWeeklyWeightResponse;
import com.calrovia.component.weightmanager.protocol.SyncWeightRequest;
import com.calrovia.component.weightmanager.protocol.SyncWeightResponse;
import com.calrovia.component.weightmanager.protocol.WeightConfirmRequest;
import com.calrovia.component.weightmanager.protocol.WeightConfirmResponse;
import com.calrovia.component.weightmanager.protocol.WeightGetRecordsByIdsRequest;
import com.calrovia.component.weightmanager.protocol.WeightGetRecordsByIdsResponse;
import com.calrovia.foundation.error.ErrorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves callers as WeightService and listens as WeightDataUpdateObserver, so that every device
 * data update reported to it starts or queues a pass of syncWeightDataFromDeviceManager.
 */
public class WeightManager extends BaseAppLogicManager
        implements WeightService,WeightDataUpdateObserver {
    /**
     * Current user, null until init or resetUser sets it. Its user id keys every database query
     * and preference write here, and most methods return early, or return null or 0, while it is
     * null.
     */
    private UserInfo userInfo;
    /**
     * 体重上传结果监听接口
     */
    private UpdateWeightListener listener;
    /**
     * Recomputed on each uploadWeightRecord call: true when no UploadDataListener is set,
     * otherwise whatever the listener answers at that moment.
     */
    private boolean canUploadData;
    private UploadDataListener uploadDataListener;
    private final String WEIGHT_RECORD="weight_record";
    /**
     * Start time in milliseconds of the last background upload pass. Together with isRunCheck it
     * gives the 15-second window in uploadWeightRecord.
     */
    private long lastUploadTIme;
    /**
     * Set when a background weight upload pass starts. Cleared when the pass finds nothing to send
     * or has no user, and cleared again when the KEY_SubmitWeight_background reply is processed.
     */
    private  boolean isRunCheck=false;
    /**
     * True while a mood upload is waiting for its reply. uploadWeightRecord sets it. The
     * KET_weightMood reply branch clears it, and that includes replies to setWeightMood, which
     * uses the same key.
     */
    private  boolean isRun=false;
    private boolean isLoadingCheck=false;

    /**
     * Weight records sent to the server whose reply has not been handled yet. addWeight adds to
     * it, and uploadWeightRecord leaves these out of a new batch. The KEY_SubmitWeight branch
     * removes one id, a background success removes each sent record, and a background failure
     * clears the whole list.
     */
    private final ArrayList<WeightRecord> putWeightRecords=new ArrayList<>();
    private final ArrayList<WeightMoodRecord> putWeightMoodRecords=new ArrayList<>();
    private final String WEIGHT_MOOD_RECORD="weight_mood_record";
    private List<String> putConflicWeightRecords=new  ArrayList<String>();
    /**
     * Observer key: addWeightObserver and removeWeightObserver register under it, and both notify
     * methods look observers up by it.
     */
    private  String KEY_OB_WEIGHT_CHANGE="KEY_OB_weight_change";

    /**
     * Request keys. Each sendRequest call passes one, and processResponse compares the returned
     * key against them to choose the branch that handles the reply, so two requests must not share
     * a key unless their replies may be handled the same way.
     */
    private final String KEY_SubmitWeight_background ="KEY_SubmitWeight_background";
    private final String KEY_SubmitWeight ="KEY_SubmitWeight";
    private final String KEY_SyncWeightResponse ="KEY_SyncWeightResponse";
    private final String KEY_SetWeightTargetResponse ="KEY_SetWeightTargetResponse";
    private final String KEY_GetWeightTargetResponse ="KEY_GetWeightTargetResponse";
    private final String KEY_SYNC_DAILY_WEIGHT_RESPONSE ="key_sync_daily_weight_response";
    private final String KEY_SYNC_WEEKLY_WEIGHT_RESPONSE ="key_sync_weekly_weight_response";
    private final String KEY_SYNC_MONTHLY_WEIGHT_RESPONSE ="key_sync_monthly_weight_response";

    private final String KEY_GET_WEIGHT_BY_ID ="KEY_GET_WEIGHT_BY_ID";

    private final String TAG=WeightManager.class.getName();

    /**
     * Keys for weight confirmation and mood upload replies. KET_weightMood is shared by the
     * background mood upload and setWeightMood.
     */
    private final String KET_confirm_weight="KET_confirm_weight";
    private final String KET_weightMood="KET_weightMood";
    private boolean isRunSubmitConflicWeight=false;

    /**
     * All four task methods post to the same handler from started.getInstance(), so read and write
     * tasks share one queue and run in the order they were posted. The delayed forms wait the
     * given milliseconds first.
     */
    @Override
    public void executeReadDbTask(Runnable runnable) {
        started.getInstance().getHandler().post(runnable);
    }

    @Override
    public void executeWriteDbTask(Runnable runnable) {
        started.getInstance().getHandler().post(runnable);
    }

    @Override
    public void executeReadDbTaskDelay(Runnable runnable, long delayMillis) {
        started.getInstance().getHandler().postDelayed(runnable,delayMillis);
    }

    @Override
    public void executeWriteDbTaskDelay(Runnable runnable, long delayMillis) {
        started.getInstance().getHandler().postDelayed(runnable,delayMillis);
    }

    /**
     * Starts a background upload of pending weights and moods, gated in order by the upload
     * listener, network availability and a throttle. Example: a pass starting at t=0 ms sets
     * isRunCheck. A call at t=10000 returns while the flag is still set, and a call at t=16000
     * goes ahead even if the first reply has not arrived, since only 15000 ms must pass.
     */
    public  void  uploadWeightRecord(){

        if (uploadDataListener==null){
            canUploadData=true;
        }
        else {
            canUploadData=uploadDataListener.isUploadAllowed();
        }
        if (!canUploadData){
            return ;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            return ;
        }
        if (isRunCheck && System.currentTimeMillis()-lastUploadTIme<15000){
            return ;
        }
        // Time and flag are set before posting, so calls made while the task waits in the queue
        // are already throttled.
        lastUploadTIme=System.currentTimeMillis();
        isRunCheck=true;
        getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // Runs on the work handler. With no usable user id the flag is cleared so the next
                // call is not held back by the throttle.
                if(userInfo==null||userInfo.getUserId()<=0){
                    isRunCheck=false;
                    return;
                }

                // Up to 100 unuploaded weight records and up to 100 unuploaded mood records are
                // read for the user in this single pass.
                List<WeightRecord> result = WeightDatabaseManager.getInstance().getWeightDao().getUnuploadedRecords(userInfo.getUserId(),100,userInfo);

                List<WeightMoodRecord> moods = WeightDatabaseManager.getInstance().getWeightDao().getUnuploadedMoodRecords(userInfo.getUserId(),100);
                if(result==null ||result.size()<=0){
                    isRunCheck=false;
                }else{
                    /*防止重复请求*/
                    if(putWeightRecords!=null){
                        // Leaves out records still in flight from addWeight or an earlier pass.
                        // contains and remove use WeightRecord equality, as List does.
                        for(int i=0;i<putWeightRecords.size();i++){
                            if(result.contains(putWeightRecords.get(i))){
                                result.remove(putWeightRecords.get(i));
                            }
                        }
                    }
                    if(result.size()>0){
                        final SubmitWeightRequest request = new SubmitWeightRequest(result);
                        final  Intent intent =new Intent();
                        // Only ids go into the Intent. The reply branch reloads each record by id,
                        // so it sees the stored state at reply time, not this snapshot.
                        ArrayList<String> ids = new ArrayList<String>();
                        for (WeightRecord record : result) {
                            ids.add(record.getId());
                        }
                        intent.putStringArrayListExtra(WEIGHT_RECORD, ids);
                        // No callback is passed. The KEY_SubmitWeight_background branch handles
                        // the result and clears isRunCheck.
                        sendRequest(request,null, KEY_SubmitWeight_background , intent);
                    }else{
                        isRunCheck=false;
                    }
                }
                // Moods are handled whether or not weights were sent above, but not while an
                // earlier mood upload is still waiting for its reply.
                if(isRun) return;
                if (moods!=null){
                    if(moods.size() <= 0){
                        isRun=false;

                    }else{
                        final  SetWeightMoodRequest request = new SetWeightMoodRequest(moods);
                        // The Intent holds the ids of exactly the moods sent, so the reply marks
                        // only these as uploaded.
                        final  Intent intent =moodRequestIntent(moods);
                        sendRequest(request,null, KET_weightMood ,intent);
                        isRun=true;
                    }
                }else{
                    isRun=false;
                }

            }
        });
    }
    /**
     * 修改用户信息
     */
    public void updateUserInfo(int userGender,double height,double weightTarget,int userAge,Date measurementDate) {
        // Changes only the in-memory user object, which later saves and the initial record read.
        // Nothing is sent and nothing happens while no user is set.
        if (userInfo != null) {
            userInfo.setGender(userGender);
            userInfo.setHeight(height);
            userInfo.setTargetWeight(weightTarget);
            userInfo.setAge(userAge);
            userInfo.setMeasurementDate(measurementDate);

        }
    }

    private void Log(String msg){
        Logger.log(TAG,msg);
    }
    /**
     * 初始化当前处理的用户基本信息;
     */
    @Override
    public void init(UserInfo userInfo,boolean isSetWeightListener,UpdateWeightListener...updateWeightListeners) throws Exception {
        // Throws when isSetWeightListener is true and the listener array is null or holds more
        // than one entry. Otherwise the first entry, if any, becomes the listener that
        // syncWeightToDeviceManager calls.
        if (isSetWeightListener&&(updateWeightListeners==null|| updateWeightListeners.length>1)){
            throw new Exception("You must deliver IUpdateWeightListener and it must be only one");
        }
        this.userInfo = userInfo;
        if (updateWeightListeners!=null&& updateWeightListeners.length>0){
           this.listener=updateWeightListeners[0];
        }
        // Registers with the device weight data manager, so later device updates reach
        // onWeightDataUpdate.
        DeviceDataReceiver.getInstance().getWeightDataManager().addWeightDataUpdateObserver(this);
    }
    @Override
    public void setCanUploadData(UploadDataListener listener) {
        uploadDataListener=listener;
    }

    @Deprecated
    public Handler getWorkHandler(){
        return started.getInstance().getHandler();
    }
    /**
     * 注册体重变化协议；
     */
    public void addWeightObserver(initialized observer){
        addObserver(KEY_OB_WEIGHT_CHANGE,observer);
    };
    /**
     * 释放注册的组件的变化协议；
     */
    public void removeWeightObserver(initialized observer){
        removeObserver(KEY_OB_WEIGHT_CHANGE,observer);
    };



    /**
     * 添加体重记录；
     * @param record 体重实体；
     */
    @Override
    public void addWeight(final WeightRecord record, final WeightRecordCallback callback) {
        getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // With no user the task returns before saving, and the callback is never called.
                if(userInfo==null) return;
                record.setIsUpdated(true);

                WeightDatabaseManager.getInstance().getWeightDao().saveRecord(record,userInfo);//持久化；
                if (!NetworkUtils.isNetworkAvailable()) {
                    /*无网络时回调错误码3*/
                    if(callback!=null){
                        mLogicManagerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ErrorInfo error = new ErrorInfo(3);
                                callback.onFail(error.getCode(), error.getMessage());
                            }});
                    }
                    return;
                }
                // Added before sending, so a background pass that runs before this reply leaves
                // the record out of its batch.
                putWeightRecords.add(record);
                final SubmitWeightRequest request = new SubmitWeightRequest(record);
                final  Intent intent =new Intent();
                intent.putExtra("id",record.getId());
                sendRequest(request,callback, KEY_SubmitWeight, intent);
            }});
    }

    /**
     * 从服务器按ID获取体重记录
     */
    public void getWeightRecordFormServiceById(int context, List<String> pids,WeightByIdsCallback callback) {
        // No Intent is sent. The KEY_GET_WEIGHT_BY_ID branch casts the callback straight to
        // WeightByIdsCallback.
        WeightGetRecordsByIdsRequest request=new WeightGetRecordsByIdsRequest(context,pids);
        sendRequest(request, callback, KEY_GET_WEIGHT_BY_ID);

    }
    /**
     * The observer list is read when the posted task runs, not when this is called, so observers
     * added in between are included.
     */
    public void notifyObservers(final List<WeightRecord> records){
        mLogicManagerHandler.post(new Runnable() {
            @Override
            public void run() {
                /*体重数据监听发送*/
                List<initialized> mEto = getObservers(KEY_OB_WEIGHT_CHANGE);
                if(mEto!=null&&mEto.size()>0){
                    for (initialized observer:mEto) {
                        observer.onWeightChanged(records);
                    }
                }
            }});
    }
    /**
     * Carries no data. Observers are told only that conflict records changed and must read them
     * with getConflictWeightRecords or getConflictWeightRecordCount.
     */
    public void notifyObserversConflict(){
        mLogicManagerHandler.post(new Runnable() {
            @Override
            public void run() {
                /*冲突体重监听发送*/
                List<initialized> mEto = getObservers(KEY_OB_WEIGHT_CHANGE);
                if(mEto!=null&&mEto.size()>0){
                    for (initialized observer:mEto) {
                        observer.onConflictWeightChanged();
                    };
                }
            }});
    }

    /**
     * 处理长连接冲突同步体重
     */
    public void  receivePushConflictWeight(JSONObject event,boolean onlyId){
        if(userInfo==null) return;
        ConflictWeightRecord record = new ConflictWeightRecord();
        record.setConflict_userId(userInfo.getUserId());
        record.setIsUpdated(false);
        if (onlyId){
            JsonUtil.getString(event, "title");//必
            JsonUtil.getString(event, "content");//必
            record.setId(JsonUtil.getString(event, "recordId"));
        }else{
            String recordId = JsonUtil.getString(event, "recordId");
            if (!TextUtils.isEmpty(recordId))
                record.setId(recordId);
        }
        if(record.getId()!=null){
            WeightDatabaseManager.getInstance().getConflictWeightDao().saveConflictRecord(record);
            notifyObserversConflict();
        }
    }



    /**
     * 设置目标体重
     */
    public void setTargetWeight(long userid, double value, DialogManager callback) {
        final SetWeightTargetRequest request = new SetWeightTargetRequest(value);
        final  Intent intent =new Intent();
        intent.putExtra("userId",userid);
        intent.putExtra("weight",value);
        sendRequest(request,callback, KEY_SetWeightTargetResponse, intent);
    }

    /**
     * 获取 目标体重
     */
    public void getTargetWeight(long userid,DialogManager callback) {
        final GetWeightTargetRequest request = new GetWeightTargetRequest();
        sendRequest(request,callback, KEY_GetWeightTargetResponse);
    }

    /**
     * 同步最新体重记录；
     */
    public void syncNewWeightRecord(WeightRecordCallback callback,long ts) {
        long time = WeightSyncPreferences.getWeightLastSyncTs(ts);
        if(time==0){
            // With no stored time and no user the method returns and the callback is never called.
            if(userInfo==null) return;
            List<WeightRecord> list = WeightDatabaseManager.getInstance().getWeightDao().getRecords(userInfo.getUserId(), 0, 1,userInfo);
            WeightRecord weightRecord =null;
            if (list!=null && list.size()>0){
                weightRecord = list.get(0);
            }
            if (weightRecord==null|| weightRecord.getUpdated()==null ||weightRecord.getMeasurementDate()==null){
                syncHistoryWeightRecord(callback,ts);
                return;
            }
            time = weightRecord.getMeasurementDate_Date().getTime();
        }
        // Also covers a record whose measurement date parses to 0 ms. It goes to the history sync
        // too.
        if(time==0){
            syncHistoryWeightRecord(callback,ts);
            return;
        }
        SyncWeightRequest request = new SyncWeightRequest(time,true);
        final  Intent intent =new Intent();
        intent.putExtra("isNew",true);
        sendRequest(request,callback,KEY_SyncWeightResponse, intent);
    }

    /**
     * 同步 全部体重记录
     */
    public void syncHistoryWeightRecord(WeightRecordCallback callback,long ts) {
        long time = WeightSyncPreferences.getWeightHistorySyncTs(ts);
        if(time==0){
            time = System.currentTimeMillis();
        }
        SyncWeightRequest request = new SyncWeightRequest(time,false);
        final  Intent intent =new Intent();
        intent.putExtra("isNew",false);
        sendRequest(request,callback,KEY_SyncWeightResponse, intent);

    }

    /**
     * Base handling runs first, then the same processResponse used for success. Each branch there
     * checks getmRet()==200 itself instead of relying on which hook fired.
     */
    @Override
    protected void processFailResponse(BaseResponse response,
              LogicCallback callback, String key, Intent intent) {
        super.processFailResponse(response, callback, key, intent);
        processResponse(response, callback, key, intent);

    }
    /**
     * Hands the first record from getRecords(userId, 0, 1) to the UpdateWeightListener when its
     * weight is non-null and above 0. It does nothing with no user, no listener, no record, or a
     * weight of 0 or less. It runs on whatever thread calls it.
     */
    private void syncWeightToDeviceManager(){
        if(userInfo==null) return;
        List<WeightRecord> records = WeightDatabaseManager.getInstance().getWeightDao().getRecords(userInfo.getUserId(), 0, 1,userInfo);
        if(records!=null&& records.size()>0){
            WeightRecord record = records.get(0);
            if(record!=null&&record.getWeight()!=null&&record.getWeight()>0){
                if (listener!=null) {
                    listener.onWeightUpdated(userInfo.getUserId(),record);
                }
            }
        }
    }
    /**
     * Picks a branch by key. Weight, target, by-id, confirm and mood branches return when done.
     * The average branches end the chain. Any other key goes to processSyncBleWeight.
     */
    private void processResponse(BaseResponse response,
            LogicCallback callback, String key, Intent intent) {
        Log("key:"+key);
        if(key.equals(KEY_SubmitWeight_background)){
            // For each sent id the record is reloaded and taken out of the in-flight list. Ids on
            // the server's fail list are skipped and stay pending. Example: sent [a,b,c] with
            // fails [b], where c has deleted=1: a is updated with isUpdated false, c is removed
            // from the database and b is left for a later pass.
            if(response.getmRet()==200){
                if(userInfo==null) return;

                SubmitWeightResponse res = (SubmitWeightResponse) response;
                ArrayList<String> fails= res.getFailList();
                ArrayList<String> recds=intent.getStringArrayListExtra(WEIGHT_RECORD);
                List<WeightRecord> update = new ArrayList<WeightRecord>();
                List<WeightRecord> del = new ArrayList<WeightRecord>();
                for(String rect:recds){
                    WeightRecord record = WeightDatabaseManager.getInstance().getWeightDao().getRecordById(rect,userInfo);
                    // A record deleted locally since the request went out is skipped, and its id
                    // stays out of both lists.
                    if(record==null) continue;
                    if(putWeightRecords!=null&&putWeightRecords.size()>0){
                        putWeightRecords.remove(record);
                    }
                    if (fails.contains(rect)) continue;

                    if(record.getDeleted()==null||record.getDeleted()==0){
                        record.setIsUpdated(false);
                        update.add(record);
                    }else{
                        del.add(record);
                    }
                }
                if(update.size()>0){
                    WeightDatabaseManager.getInstance().getWeightDao().updateRecords(update,userInfo);
                }
                if(del.size()>0){
                    WeightDatabaseManager.getInstance().getWeightDao().deleteRecords(del);
                }

                // Runs after the database writes, so the listener sees the record that is first
                // after this batch.
                syncWeightToDeviceManager();

                Logger.log(WeightManager.class.getName(), "后台静默同步体重成功：同步笔数" +recds.size());
            }else {
                // On failure the whole in-flight list is cleared. That includes records from
                // addWeight still waiting for their own replies, so they can join the next batch.
                if(putWeightRecords!=null){
                    putWeightRecords.clear();
                }
                String m=response.getmError().getMessage();
                Logger.log(WeightManager.class.getName(), "后台静默同步体重失败：服务器返回数据:"+m);
            }
            // Cleared on success and failure alike, so the next uploadWeightRecord call is
            // throttled only by the 15-second window.
            isRunCheck=false;
            return;
        }else if(key.equals(KEY_SubmitWeight)){
            // The callback is used only when it is a WeightRecordCallback. The record is reloaded
            // by the id from the Intent, so onAddSuccess gets the stored copy, or null if it is
            // gone. This branch does not change the record's isUpdated flag.
            if(userInfo==null) return;
            WeightRecordCallback addWeightCallback=null;
            if(callback!=null&&callback instanceof WeightRecordCallback){
                addWeightCallback = (WeightRecordCallback) callback;
            }
            String wid = intent.getStringExtra("id");
            WeightRecord record = WeightDatabaseManager.getInstance().getWeightDao().getRecordById(wid,userInfo);
            // Only this record is taken out of the in-flight list, and this happens before the
            // result is checked.
            if(putWeightRecords!=null){
                for(int i=putWeightRecords.size()-1;i>=0;i--){
                    if(wid!=null&&wid.equals(putWeightRecords.get(i).getId())) putWeightRecords.remove(i);
                }
            }
            if (response.getmRet()==200){

                if(addWeightCallback!=null)
                    addWeightCallback.onAddSuccess(record);
                syncWeightToDeviceManager();
            }else{
                if(addWeightCallback!=null)
                    addWeightCallback.onAddFail(response.getErrorCode(),response.getErrorMsg());
            }
            return;
        }else if(KEY_SyncWeightResponse.equals(key)){
            // Handles both new and history syncs, told apart by the isNew extra. Example: ts=1000
            // and firstTs=1000 sets hasMoreWeightHistory false. A ts of -1 never does, even when
            // firstTs is also -1.
            if(userInfo==null) return;
            WeightRecordCallback syncCallback=null;
            if(callback!=null&&callback instanceof WeightRecordCallback){
                syncCallback = (WeightRecordCallback) callback;
            }
            if (response.getmRet()==200){
                SyncWeightResponse res = (SyncWeightResponse) response;
                long resTs = res.getTs();
                long resFirstTs = res.getFirstTs();
                if (resTs != -1 && resTs == resFirstTs){
                    WeightSyncPreferences.setHasMoreWeightHistory(false,userInfo.getUserId());
                }
                boolean isNew = intent.getBooleanExtra("isNew", false);
                if(isNew){
                    // Only one of the two cursors advances per reply, so new and history syncs
                    // keep separate positions.
                    WeightSyncPreferences.setWeightLastSyncTs(res.getTs(),userInfo.getUserId());
                }else{
                    WeightSyncPreferences.setWeightHistorySyncTs(res.getTs(),userInfo.getUserId());
                }

                // The first time is stored on every successful reply, whichever cursor moved.
                WeightSyncPreferences.setWeightFirstTs(res.getFirstTs(),userInfo.getUserId());

                List<WeightRecord> datas = res.getList();
                List<WeightMoodRecord> moods = res.getWeightMoodRecordList();
                List<WeightTargetRecord> targets = res.getWeightTargetRecordList();
                // A non-empty list is saved on the work handler, and onSyncSuccess reports its
                // size from there. An empty or null list reports 0 at once.
                if(datas!=null&& !datas.isEmpty() && datas.size()>0){
                    saveBackgroundWeightRecords(datas,moods,targets,syncCallback);
                    Logger.log(WeightManager.class.getName(), "下载体重数据成功: 大小：" + datas.size());
                }else{
                    if(syncCallback!=null) syncCallback.onSyncSuccess(0);
                }

                // When the server's first time is 0 and the local store has no records for the
                // user, an initial record is built from the user's height and target with
                // WeightRecordFactory. It is given the user id as its id, saved and submitted
                // through addWeight, and sent to observers and the listener.
                if( res.getFirstTs() == 0 && userInfo!=null && WeightDatabaseManager.getInstance().getWeightDao().getRecordCount(userInfo.getUserId())==0 ){
                    WeightRecord rec = WeightRecordFactory.createInitialRecord(userInfo.getUserId(),userInfo.getClientId(), userInfo.getHeight(), userInfo.getTargetWeight(), 0.0);
                    rec.setId(String.valueOf(userInfo.getUserId()));
                    addWeight(rec,null);
                    ArrayList<WeightRecord> datas_ = new ArrayList<WeightRecord>();
                    datas_.add(rec);
                    notifyObservers(datas_);
                    syncWeightToDeviceManager();
                }
            }else{
                Logger.log(WeightManager.class.getName(), "下载体重数据失败:" + response.getErrorMsg());
                if(syncCallback!=null) syncCallback.onFail(response.getErrorCode(), response.getErrorMsg());
            }

            return;

        }else if(key.equals(KEY_SetWeightTargetResponse)){
            // The stored target comes from the Intent written by setTargetWeight, not from the
            // response. The callback is used only when it is a DialogManager.
            DialogManager mCallback=null;
            if(callback!=null&&callback instanceof DialogManager){
                mCallback = (DialogManager) callback;
            }
            if (response.getmRet()==200){
                double weight = intent.getDoubleExtra("weight",0);
                long userId = intent.getLongExtra("userId", 0);
                WeightSyncPreferences.setTargetWeight(userId,weight );
                if(mCallback!=null)
                    mCallback.onSetTargetSuccess(weight);
            }else{
                if(mCallback!=null)
                    mCallback.onSetTargetFail(response.getErrorCode(), response.getErrorMsg());
            }
            return;

        }else if(key.equals(KEY_GetWeightTargetResponse)){
            // Stores the target under the user id and weight in the response, then passes weight,
            // origin weight, goal and update time to the callback.
            DialogManager mCallback=null;
            if(callback!=null&&callback instanceof DialogManager){
                mCallback = (DialogManager) callback;
            }
            if (response.getmRet()==200){
                GetWeightTargetResponse targetResponse = (GetWeightTargetResponse) response;
                WeightSyncPreferences.setTargetWeight(targetResponse.getUserId(),targetResponse.getWeight());
                if(mCallback!=null)
                    mCallback.onGetTargetSuccess(targetResponse.getWeight(),targetResponse.getOriginWeight(), targetResponse.getGoal(), targetResponse.getUpdated());
            }else{
                if(mCallback!=null)
                    mCallback.onGetTargetFail(response.getErrorCode(), response.getErrorMsg());
            }
            return;

        }else if(KEY_GET_WEIGHT_BY_ID.equals(key)){
            // Any non-null callback here must be a WeightByIdsCallback, because it is cast without
            // a type check.
            WeightByIdsCallback weightByIdsCallback=null;
            if(callback!=null)
                weightByIdsCallback = (WeightByIdsCallback) callback;
            if (response.getmRet()==200){
                WeightGetRecordsByIdsResponse mResponse = (WeightGetRecordsByIdsResponse) response;

                if(weightByIdsCallback!=null)
                    weightByIdsCallback.onSuccess(mResponse.getWeightRecords());
            }else{
                if(weightByIdsCallback!=null)
                    weightByIdsCallback.onFail(response.getErrorCode(), response.getErrorMsg());
            }
            return;

        }if(KET_confirm_weight.equals(key)){
            // Any non-null callback must be a ConfirmWeightCallback. On success the listener is
            // also given the first stored record.
            ConfirmWeightCallback mCallbackk=null;
            if(callback!=null)
                mCallbackk = (ConfirmWeightCallback) callback;
            if (response.getmRet()==200){
                WeightConfirmResponse mResponse = (WeightConfirmResponse) response;
                if(mCallbackk!=null)
                    mCallbackk.onConfirmSuccess(mResponse.getUserId());

                syncWeightToDeviceManager();
            }else{
                if(mCallbackk!=null)
                    mCallbackk.onConfirmFail(response.getErrorCode(), response.getErrorMsg());
            }
            return;
        }else if(KET_weightMood.equals(key)){
            // Cleared before the user check, so any reply ends the mood upload in progress. On
            // failure no callback is made and the moods stay unmarked. On success any non-null
            // callback must be a WeightMoodCallback, and background uploads pass null.
            isRun=false;
            if(userInfo==null) return;
            if (response.getmRet()==200){
                WeightMoodCallback  mCallback=(WeightMoodCallback) callback;
                List<WeightMoodRecord> 	ms = new ArrayList<WeightMoodRecord>();
                // Only the moods that went out with this request are marked uploaded.
                List<WeightMoodRecord> moods = new ArrayList<WeightMoodRecord>();
                // Ids are reloaded from the database, and any mood no longer stored is skipped.
                for(String id:intent.getStringArrayListExtra(WEIGHT_MOOD_RECORD)){
                    WeightMoodRecord mood = WeightDatabaseManager.getInstance().getWeightDao().getMoodRecordById(id,userInfo.getUserId());
                    if(mood!=null) moods.add(mood);
                }
                if(moods==null){
                    return;
                }

                if(moods.size()>0){
                    WeightDatabaseManager.getInstance().getWeightDao().markMoodRecordsUploaded(moods);
                }

                if(mCallback!=null) mCallback.onSuccess();
                    syncWeightToDeviceManager();
            }
            return;

        }else if (KEY_SYNC_DAILY_WEIGHT_RESPONSE.equals(key)){
            // The daily, weekly and monthly branches work the same way. isNew picks which cursor
            // stores ts, and the first time is always stored. A non-empty list is saved on the
            // work handler before onSuccess gets the saved copy. An empty or null list goes to
            // onSuccess as it is. A success that arrives with no user set makes no callback.
            AverageRecordsCallback avgCallback=null;
            if(callback!=null&&callback instanceof AverageRecordsCallback)
                avgCallback = (AverageRecordsCallback) callback;
            if (response.getmRet()==200){
                if(userInfo==null) return;
                SyncDailyWeightResponse res = (SyncDailyWeightResponse) response;
                boolean isNew = intent.getBooleanExtra("isNew", false);
                if (isNew){
                    WeightSyncPreferences.setDailyLastSyncTs(res.getTs(),userInfo.getUserId());
                }else{
                    WeightSyncPreferences.setDailyHistorySyncTs(res.getTs(),userInfo.getUserId());
                }
                WeightSyncPreferences.setDailyFirstTs(res.getFirstTs(),userInfo.getUserId());

                List<WeightAverageDailyRecord> datas = res.getWeightRecords();
                if(datas!=null&& !datas.isEmpty() && datas.size()>0){
                    saveBackgroundAverageDailyWeightRecords(datas,avgCallback);
                }else{
                    if(avgCallback!=null) avgCallback.onSuccess(datas);
                }

            }else{
                if(avgCallback!=null) avgCallback.onFail(response.getErrorCode(), response.getErrorMsg());
            }
        }else if (KEY_SYNC_WEEKLY_WEIGHT_RESPONSE.equals(key)){
            // Same flow as the daily branch, with the weekly cursors and the weekly save.
            AverageRecordsCallback avgCallback=null;
            if(callback!=null&&callback instanceof AverageRecordsCallback)
                avgCallback = (AverageRecordsCallback) callback;
            if (response.getmRet()==200){
                if(userInfo==null) return;
                SyncWeeklyWeightResponse res = (SyncWeeklyWeightResponse) response;
                boolean isNew = intent.getBooleanExtra("isNew", false);
                if (isNew){
                    WeightSyncPreferences.setWeeklyLastSyncTs(res.getTs(),userInfo.getUserId());
                }else{
                    WeightSyncPreferences.setWeeklyHistorySyncTs(res.getTs(),userInfo.getUserId());
                }
                WeightSyncPreferences.setWeeklyFirstTs(res.getFirstTs(),userInfo.getUserId());

                List<WeightAverageWeeklyRecord> datas = res.getWeightRecords();
                if(datas!=null&& !datas.isEmpty() && datas.size()>0){
                    saveBackgroundAverageWeeklyWeightRecords(datas,avgCallback);
                }else{
                    if(avgCallback!=null) avgCallback.onSuccess(datas);
                }

            }else{
                if(avgCallback!=null) avgCallback.onFail(response.getErrorCode(), response.getErrorMsg());
            }

        }else if (KEY_SYNC_MONTHLY_WEIGHT_RESPONSE.equals(key)){
            // Same flow as the daily branch, with the monthly cursors and the monthly save.
            AverageRecordsCallback avgCallback=null;
            if(callback!=null&&callback instanceof AverageRecordsCallback)
                avgCallback = (AverageRecordsCallback) callback;
            // As in the daily and weekly branches, a reply that arrives with no user set is dropped.
            if (response.getmRet()==200){
                if(userInfo==null) return;
                SyncMonthlyWeightResponse res = (SyncMonthlyWeightResponse) response;
                boolean isNew = intent.getBooleanExtra("isNew", false);
                if (isNew){
                    WeightSyncPreferences.setMonthlyLastSyncTs(res.getTs(),userInfo.getUserId());
                }else{
                    WeightSyncPreferences.setMonthlyHistorySyncTs(res.getTs(),userInfo.getUserId());
                }
                WeightSyncPreferences.setMonthlyFirstTs(res.getFirstTs(),userInfo.getUserId());

                List<WeightAverageMonthlyRecord> datas = res.getWeightRecords();
                if(datas!=null&& !datas.isEmpty() && datas.size()>0){
                    saveBackgroundAverageMonthlyWeightRecords(datas,avgCallback);
                }else{
                    if(avgCallback!=null) avgCallback.onSuccess(datas);
                }

            }else{
                if(avgCallback!=null) avgCallback.onFail(response.getErrorCode(), response.getErrorMsg());
            }

        }else{
            // processSyncBleWeight acts only on KEY_SYNC_BLE_WEIGHT_DATA, so any other unmatched
            // key is dropped.
            processSyncBleWeight(response, callback, key, intent);
        }
    }

    /**
     * Copies the list before posting, so changes the caller makes later do not reach the save. The
     * user is checked when the task runs, and the callback gets the copy on mLogicManagerHandler.
     * An empty or null list does nothing and makes no callback.
     */
    private void saveBackgroundAverageMonthlyWeightRecords(List<WeightAverageMonthlyRecord> datas, final AverageRecordsCallback avgCallback) {
        final List<WeightAverageMonthlyRecord> weightList = new ArrayList<WeightAverageMonthlyRecord>();
        if(datas!=null&&datas.size()>0){
            weightList.addAll(datas);
            getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(userInfo==null) return;
                    WeightDatabaseManager.getInstance().getWeightAverageDao().saveMonthlyRecords(weightList,userInfo);
                    if(avgCallback!=null){
                        mLogicManagerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                avgCallback.onSuccess(weightList); /*回调，展示数据*/
                            }});
                    }
                }
            });
        }
    }

    /**
     * Same as the monthly save, using the weekly table.
     */
    private void saveBackgroundAverageWeeklyWeightRecords(List<WeightAverageWeeklyRecord> datas, final AverageRecordsCallback avgCallback) {
        final List<WeightAverageWeeklyRecord> weightList = new ArrayList<WeightAverageWeeklyRecord>();
        if(datas!=null&&datas.size()>0){
            weightList.addAll(datas);
            getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(userInfo==null) return;
                    WeightDatabaseManager.getInstance().getWeightAverageDao().saveWeeklyRecords(weightList,userInfo);
                    if(avgCallback!=null){
                        mLogicManagerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                avgCallback.onSuccess(weightList); /*回调，展示数据*/
                            }});
                    }
                }
            });
        }
    }

    /**
     * Same as the monthly save, using the daily table.
     */
    private void saveBackgroundAverageDailyWeightRecords(List<WeightAverageDailyRecord> datas, final AverageRecordsCallback avgCallback) {
        final List<WeightAverageDailyRecord> weightList = new ArrayList<WeightAverageDailyRecord>();
        if(datas!=null&&datas.size()>0){
            weightList.addAll(datas);
            getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    if(userInfo==null) return;
                    WeightDatabaseManager.getInstance().getWeightAverageDao().saveDailyRecords(weightList,userInfo);
                    if(avgCallback!=null){
                        mLogicManagerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                avgCallback.onSuccess(weightList); /*回调，展示数据*/
                            }});
                    }
                }
            });
        }
    }

    /**
     * 静默保存数据
     */
    private void saveBackgroundWeightRecords(List<WeightRecord> datas,
                                             List<WeightMoodRecord> moods,
                                             List<WeightTargetRecord> targets,
                                             final WeightRecordCallback syncCallback){
        // Posts up to three tasks to the one work handler in this order: moods, targets, weights.
        // Since the handler runs them in posting order, moods and targets are stored before the
        // weight task reports success, updates the listener and notifies observers. Only the
        // weight task checks for a user.
        final List<WeightRecord> weightList = new ArrayList<WeightRecord>();
        final List<WeightMoodRecord> moodList=new ArrayList<WeightMoodRecord>();
        final List<WeightTargetRecord> targetList=new ArrayList<WeightTargetRecord>();
        weightList.addAll(datas);
        if(moods!=null&&moods.size()>0){
            moodList.addAll(moods);
            getWorkHandler().post(new Runnable(){
                @Override
                public void run() {
                    for (WeightMoodRecord mood: moodList) {
                        WeightDatabaseManager.getInstance().getWeightDao().saveMoodRecord(mood);
                    }
                }});
        }
        if (targets!=null && targets.size()>0){
            targetList.addAll(targets);
            getWorkHandler().post(new Runnable(){
                @Override
                public void run() {
                    for (WeightTargetRecord targetRecord: targetList) {
                        WeightDatabaseManager.getInstance().getWeightDao().saveTargetRecord(targetRecord);
                    }
                }});
        }
        getWorkHandler().post(new Runnable() {

            @Override
            public void run() {
                // If the user was cleared before the task runs, the weights are not saved and no
                // callback is made, though mood and target tasks posted earlier still run.
                if(userInfo==null) return;
                WeightDatabaseManager.getInstance().getWeightDao().saveRecords(weightList, userInfo);
                if(syncCallback!=null){
                    mLogicManagerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reports the size of the copied list, which is the number of records
                            // received, whatever saveRecords did with each one.
                            syncCallback.onSyncSuccess(weightList.size()); /*回调，展示数据*/
                        }
                    });
                }
                syncWeightToDeviceManager();
                notifyObservers(weightList);
            }});
    }

    /**
     * Success replies go through the same processResponse as failures, after the base class's own
     * handling.
     */
    @Override
    protected void processSuccessResponse(BaseResponse response,
                                          LogicCallback callback, String key, Intent intent) {
        super.processSuccessResponse(response, callback, key, intent);
        processResponse(response, callback, key, intent);

    }

    /**
     * No Intent is sent. The KET_confirm_weight branch handles the reply.
     */
    public void confirmWeightRecord(String baseWeightId,ConfirmWeightCallback callback) {
        WeightConfirmRequest request = new WeightConfirmRequest(baseWeightId);
        sendRequest(request, callback, KET_confirm_weight);
    }

    /**
     * Marks the given conflict ids ignored on the work handler, then calls the callback on
     * mLogicManagerHandler. The callback is called without a null check, so it must not be null.
     */
    public void ignoreWeightRecord(final ArrayList<String> pids,final DensityUtil callback) {
        getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                WeightDatabaseManager.getInstance().getConflictWeightDao().ignoreConflictRecords(pids);
                mLogicManagerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onIgnored();
                    }});
            }
        });
    }

    /**
     * Needs a user and a non-empty recordId. It stores a conflict record with isUpdated false and
     * the update time set to now, then tells observers.
     */
    public void onReceiveMessage(boolean isOK,JSONObject event){
        Logger.log(this.TAG,event.toString());
        String recordId = JsonUtil.getString(event, "recordId");
        if(userInfo==null||TextUtils.isEmpty(recordId)){
            return ;
        }
        ConflictWeightRecord r = new ConflictWeightRecord();
        r.setConflict_userId(userInfo.getUserId());
        r.setIsUpdated(false);
        r.setId(recordId);
        r.setUpdated(System.currentTimeMillis());
        WeightDatabaseManager.getInstance().getConflictWeightDao().saveConflictRecord(r);
        notifyObserversConflict();
    }

    /**
     * Counts conflict records on the work handler and reports on mLogicManagerHandler. With no
     * user set no callback is made.
     */
    public void getConflictWeightRecordCount(final ConflictCountCallback callback) {
        getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if(userInfo==null) return;
                final int count = WeightDatabaseManager.getInstance().getConflictWeightDao().getConflictRecordCount(userInfo.getUserId());
                mLogicManagerHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if(callback!=null)
                            callback.onCount(count);
                    }
                });
            }
        });
    }

    /**
     * Shares the KET_weightMood key with the background upload. Its reply clears isRun, marks the
     * sent moods uploaded and, on success, calls the callback, which must be a WeightMoodCallback
     * or null.
     */
    public void setWeightMood(List<WeightMoodRecord> moods,WeightMoodCallback callback) {
        sendRequest(new SetWeightMoodRequest(moods),callback, KET_weightMood, moodRequestIntent(moods));
    }

    /**
     * Moods whose id is null are left out. A null list gives an empty id list, so the reply marks
     * nothing uploaded.
     */
    private Intent moodRequestIntent(List<WeightMoodRecord> moods){
        ArrayList<String> ids=new ArrayList<String>();
        if(moods!=null){
            for(WeightMoodRecord mood:moods) if(mood.getId()!=null) ids.add(mood.getId());
        }
        Intent intent=new Intent();
        intent.putStringArrayListExtra(WEIGHT_MOOD_RECORD,ids);
        return intent;
    }

    /**
     * Loads one page of weights, then the moods and targets for those ids, and merges them. Each
     * weight gives one type-1 entry, holding the first matching mood if there is one. Each weight
     * with a matching target also gives a type-2 entry. The merged list is sorted with
     * WeightAllRecordComparator and delivered on mLogicManagerHandler. An empty page gives no
     * callback.
     */
    public void getWeightAllRecords(final List<WeightAllRecord> mWeights, final int paderId, final int pageSize,
                                    final WeightAllRecordsCallback callback, final boolean forBuTongNeed) {
        if(mWeights==null) return ;
        getWorkHandler().post(new Runnable() {

            @Override
            public void run() {
                if(mWeights==null||userInfo==null)return ;

                List<WeightRecord> weights = WeightDatabaseManager.getInstance().getWeightDao().getRecords(userInfo.getUserId(),paderId,pageSize,userInfo);
                if(weights==null||weights.size()==0){
                    return ;
                }
                final List<WeightAllRecord> res=new ArrayList<WeightAllRecord>();
                Log.i(TAG, "run: "+new Date().getTime());
                ArrayList<String> ids=new ArrayList<String>();
                for (int i = 0; i < weights.size(); i++) {
                    ids.add(weights.get(i).getId());
                }
                List<WeightMoodRecord> m = WeightDatabaseManager.getInstance().getWeightDao().getMoodRecordsByWeightIds(ids, userInfo.getUserId());
                List<WeightTargetRecord> t = WeightDatabaseManager.getInstance().getWeightDao().getTargetRecordsByWeightIds(ids, userInfo.getUserId());
                for (int i = 0; i < weights.size(); i++) {
                    WeightRecord w = weights.get(i);
                    WeightAllRecord mood = new WeightAllRecord();
                    WeightAllRecord target = new WeightAllRecord();
                    boolean weightMoodRecord;
                    // weightMoodRecord starts true when there are any moods. A match adds the
                    // entry and sets j to size to stop the loop, so the j==size-1 test fails and
                    // the flag stays true. Example with 3 moods: a match at index 1 stops with the
                    // flag true, while no match reaches j=2 and sets it false. With the flag
                    // false, the bare entry below is added.
                    int size = m.size();
                    if(size==0){
                        weightMoodRecord=false;
                    }else{
                        weightMoodRecord=true;
                        for (int j = 0; j < size; j++) {
                            WeightMoodRecord _m = m.get(j);
                            if(w.getId().equals(_m.getWeightId())){
                                mood.setWeightMoodRecord(_m);
                                mood.setType(1);
                                mood.setWeightRecord(w);
                                mood.setMeasurementDate_Date(w.getMeasurementDate_Date());
                                res.add(mood);
                                j=m.size();
                            }
                            if(j==size-1){
                                weightMoodRecord=false;
                            }
                        }
                    }
                    if(!weightMoodRecord){
                        mood.setType(1);
                        mood.setWeightRecord(w);
                        mood.setMeasurementDate_Date(w.getMeasurementDate_Date());
                        res.add(mood);
                    }
                    // Only the first target matching the weight is used. Setting j to t.size()
                    // ends the loop.
                    for (int j = 0; j < t.size(); j++) {
                        WeightTargetRecord _t = t.get(j);
                        if ( w.getId().equals(_t.getWeightId())) {
                            target.setWeightTargetRecord(_t);
                            target.setType(2);
                            target.setMeasurementDate_Date(w.getMeasurementDate_Date());
                            res.add(target);
                            j = t.size();
                        }
                    }
                }
                Collections.sort(res, new WeightAllRecordComparator());
                if(callback!=null){
                    mLogicManagerHandler.post(new Runnable() {

                        @Override
                        public void run() {
                              // The caller's list is cleared on mLogicManagerHandler just before
                              // the callback, and only when forBuTongNeed is true, under a lock on
                              // the class.
                              synchronized (WeightManager.class) {
                                 if(res.size()>0){
                                    if(forBuTongNeed){
                                    	if(mWeights==null) return;
                                    	mWeights.clear();
                                    }
                                  callback.onRecordsLoaded(res);
                                  Log.i(TAG, "run: "+new Date().getTime());
                                  }
                              }
                        }
                    });
                }
            }});
    }

    /**
     * Same as the five-argument form with forBuTongNeed false, so the caller's list is left as it
     * is.
     */
    public void getWeightAllRecords(List<WeightAllRecord> mWeights, int paderId, int pageSize, WeightAllRecordsCallback callback) {
        getWeightAllRecords(mWeights, paderId, pageSize, callback, false);
    }

    /**
     * Builds a JSON array with time, weight, body fat and BMI for each record. Returns null with
     * no user and an empty string when there are no records. The time is the first ten characters
     * of the value from AppInfoProvider.parseDate. Example: 1700000000123 gives 1700000000. Any
     * record whose weight, pbf or bmi is null would fail the floatValue calls.
     */
    public String parseForQQWeightRecordsStr(long userId, String desc) {
        if (userInfo==null) return null;
        List<WeightRecord> all = WeightDatabaseManager.getInstance().getWeightDao().getRecordsByOrder(userId,desc,true,userInfo);
        if(all!=null&&all.size()>0){
            JSONArray array = new JSONArray();
            for (WeightRecord w : all) {
                QQWeightRecords q = new QQWeightRecords();
                q.setTime(Integer.parseInt(String.valueOf(AppInfoProvider.parseDate(w.getMeasurementDate())).substring(0, 10)));
                q.setWeight(w.getWeight().floatValue());
                q.setFat_per(w.getPbf().floatValue());
                q.setBmi(w.getBmi().floatValue());
                array.add(q);
            }
            return array.toString();
        }
        return "";
    }
    //DeviceManager同步体重数据
    private boolean mSyncWeightDataFromDeviceManagerFlag=false;
    /**
     * Set when an update arrives while a pass is running, so exactly one more pass follows.
     */
    private boolean mSyncWeightDataFromDeviceManagerFlushFlag=false;

    /**
     * Called by the device weight data manager after init registers this object.
     */
    @Override
    public void onWeightDataUpdate() {
        Logger.debug("jdoe", "onWeightDataUpdate: ");
        syncWeightDataFromDeviceManager();
    }

    /**
     * Fetches unprocessed device readings and splits them by owner. Readings whose nonzero user id
     * matches the current user are saved as that user's weights. All others go to the server
     * together as conflict weights.
     */
    public void syncWeightDataFromDeviceManager(){
        if(mSyncWeightDataFromDeviceManagerFlag){
            mSyncWeightDataFromDeviceManagerFlushFlag=true;
            return;
        }else {
            mSyncWeightDataFromDeviceManagerFlag=true;
        }

        // The in-progress flag makes this pass run alone. A call that arrives while a pass is
        // running only sets the flush flag, and exactly one more pass runs once the current one
        // ends. The flag is cleared in the else branch below when nothing goes to the server, or
        // in processSyncBleWeight once the server answers. With no user the callback clears the
        // flag and returns.
        DeviceDataReceiver.getInstance().getWeightDataManager().getUntreatedWeightData(new WeightDataCallback() {
            @Override
            public void onWeightGetSucceed(List<WeightData> list) {
                if(userInfo==null){
                    mSyncWeightDataFromDeviceManagerFlag=false;
                    return;
                }
                List<WeightRecord> syncWeightRecords=new ArrayList<>();
                ArrayList<String> dbids=new ArrayList<>();
                for(int i=0;i<list.size();i++){
                    WeightData weightData = list.get(i);
                    // A reading with user id 0 never matches, even when the current user id is
                    // also 0.
                    if (weightData.getUserId()==userInfo.getUserId()&&weightData.getUserId()!=0){
                        syncBleWeightDataToUser(weightData);
                    }else {
                        dbids.add(weightData.getDbId());
                        // The device db ids are kept in step with the records, so the reply can
                        // mark exactly these readings processed.
                        syncWeightRecords.add(toWeightRecord(weightData));
                    }
                }
                if (syncWeightRecords.size()>0){
                    syncBleWeightDataToService(dbids,syncWeightRecords);
                }else {
                    mSyncWeightDataFromDeviceManagerFlag=false;
                    if(mSyncWeightDataFromDeviceManagerFlushFlag){
                        syncWeightDataFromDeviceManager();
                        mSyncWeightDataFromDeviceManagerFlushFlag=false;
                    }
                    Log.d("jdoe", "onWeightGetSucceed: 无冲突体重数据");
                }

            }
        });
    }
    /**
     * Queries with the given user id but still needs a current user, whose info is passed to the
     * query.
     */
    @Override
    public List<WeightRecord> getWeightRecordByUserId(long userId, int currentPage, int pageSize) {
        if(userInfo==null) return null;
        return WeightDatabaseManager.getInstance().getWeightDao().getRecords(userId, currentPage, pageSize, userInfo);
    }

    /**
     * Read on the calling thread, not on the work handler.
     */
    public List<ConflictWeightRecord> getConflictWeightRecords() {
        if(userInfo==null) return null;
        return WeightDatabaseManager.getInstance().getConflictWeightDao().getConflictRecords(userInfo.getUserId());
    }

    /**
     * Saved with isUpdated false, unlike addWeight, and nothing is sent to the server.
     */
    public void addConfirmWeight(WeightRecord record) {
        if(userInfo==null) return;
        record.setIsUpdated(false);
        WeightDatabaseManager.getInstance().getWeightDao().saveRecord(record,userInfo);
    }

    /**
     * This and the mood and target methods below pass straight to the DAO on the calling thread
     * and do not check for a user.
     */
    public boolean addWeightMoodRecord(WeightMoodRecord moodRecord) {
        return WeightDatabaseManager.getInstance().getWeightDao().saveMoodRecord(moodRecord);
    }

    public void deleteWeightRecordInDatabase(WeightRecord weightData) {
        WeightDatabaseManager.getInstance().getWeightDao().deleteRecord(weightData);
    }

    /**
     * Returns 0 when no user is set, the same value as a user with no records.
     */
    public int getUserWeightRecordCount() {
        if(userInfo==null) return 0;
        return WeightDatabaseManager.getInstance().getWeightDao().getRecordCount(userInfo.getUserId());
    }

    public WeightMoodRecord getWeightMoodRecordFormDbById(String recordId) {
        if(userInfo==null) return null;
        return WeightDatabaseManager.getInstance().getWeightDao().getMoodRecordById(recordId, userInfo.getUserId());
    }

    public List<WeightRecord> byWeightGetLastLimitWeight(WeightRecord weightRecord,int measurementDateLt) {
        if(userInfo==null) return null;
        return WeightDatabaseManager.getInstance().getWeightDao().getRecordsBefore(weightRecord, userInfo.getUserId(),userInfo,measurementDateLt);
    }

    public WeightTargetRecord getWeightTargetRecord(long targetId, String userId) {
        return WeightDatabaseManager.getInstance().getWeightDao().getTargetRecord(targetId,userId);
    }

    public void deleteWeightTargetRecord(WeightTargetRecord record) {
        WeightDatabaseManager.getInstance().getWeightDao().deleteTargetRecord(record);
    }

    public boolean updateWeightTargetRecord(WeightMoodRecord record) {
        return WeightDatabaseManager.getInstance().getWeightDao().updateTargetRecord(record);
    }

    public void addWeightRecords(List<WeightRecord> weights, WeightRecordCallback callback) {}

    public boolean updateWeightMoodRecord(WeightMoodRecord record) {
        return WeightDatabaseManager.getInstance().getWeightDao().updateMoodRecord(record);
    }

    public void deleteWeightMoodRecord(WeightMoodRecord recordReturn) {
        WeightDatabaseManager.getInstance().getWeightDao().deleteMoodRecord(recordReturn);
    }

    /**
     * The daily, monthly, weekly and yearly average queries run on the calling thread against the
     * weight DAO, and each returns null with no user.
     */
    public List<WeightRecord> getUserWeightAvgByDay(int currentPage, int pageSize) {
        if(userInfo==null) return null;
        return WeightDatabaseManager.getInstance().getWeightDao().getDailyAverageRecords(userInfo.getUserId(), currentPage, pageSize,userInfo);
    }

    public List<WeightRecord> getUserWeightAvgByMonth(int currentPage,	int pageSize) {
        if(userInfo==null) return null;
        return WeightDatabaseManager.getInstance().getWeightDao().getMonthlyAverageRecords(userInfo.getUserId(), currentPage, pageSize,userInfo);
    }

    public List<WeightRecord> getUserWeightAvgByWeek(int currentPage, int pageSize) {
        if(userInfo==null) return null;
        return WeightDatabaseManager.getInstance().getWeightDao().getWeeklyAverageRecords(userInfo.getUserId(), currentPage, pageSize,userInfo);
    }

    public List<WeightRecord> getUserWeightAvgByYear(int currentPage, int pageSize) {
        if(userInfo==null) return null;
        return WeightDatabaseManager.getInstance().getWeightDao().getYearlyAverageRecords(userInfo.getUserId(), currentPage, pageSize,userInfo);
    }

    /**
     * Returns records for the given id after the given time string, and null with no user.
     */
    public List<WeightRecord> getWeightRecordByUserIdAndGtMeasurementData(long targetId,	String createdTime) {
        if(userInfo==null) return null;
        return WeightDatabaseManager.getInstance().getWeightDao().getRecordsAfter(targetId, createdTime, userInfo);
    }



    /**
     * 同步 每日体重记录
     */
    public void syncDailyWeightRecord(AverageRecordsCallback callback) {
        if(userInfo==null) return;
        long time = WeightSyncPreferences.getDailyLastSyncTs(userInfo.getUserId());
        if(time==0){
            List<WeightAverageDailyRecord> list = WeightDatabaseManager.getInstance().getWeightAverageDao().getDailyRecords(userInfo);
            WeightAverageDailyRecord weightRecord =null;
            if (list!=null && list.size()>0){
                weightRecord = list.get(0);
            }
            if (weightRecord==null|| weightRecord.getUpdated()==null ||weightRecord.getMeasurementDate()==0){
                syncHistoryDailyWeightRecord(callback);
                return;
            }
            time = weightRecord.getMeasurementDate();
        }
        if(time==0){
            syncHistoryDailyWeightRecord(callback);
            return;
        }
        SyncDailyWeightRequest request = new SyncDailyWeightRequest(time,true);
        final  Intent intent =new Intent();
        intent.putExtra("isNew",true);
        sendRequest(request,callback,KEY_SYNC_DAILY_WEIGHT_RESPONSE, intent);
    }

    /**
     * 同步 历史每日体重记录
     */
    public void syncHistoryDailyWeightRecord(AverageRecordsCallback callback) {
        if(userInfo==null) return;
        long time = WeightSyncPreferences.getDailyHistorySyncTs(userInfo.getUserId());
        if(time==0){
            time = System.currentTimeMillis();
        }
        SyncDailyWeightRequest request = new SyncDailyWeightRequest(time,false);
        final  Intent intent =new Intent();
        intent.putExtra("isNew",false);
        sendRequest(request,callback,KEY_SYNC_DAILY_WEIGHT_RESPONSE, intent);
    }

    /**
     * 同步 每周体重记录
     */
    public void syncWeeklyWeightRecord(AverageRecordsCallback callback) {
        if(userInfo==null) return;
        long time = WeightSyncPreferences.getWeeklyLastSyncTs(userInfo.getUserId());
        if(time==0){
            List<WeightAverageWeeklyRecord> list = WeightDatabaseManager.getInstance().getWeightAverageDao().getWeeklyRecords(userInfo);
            WeightAverageWeeklyRecord weightRecord =null;
            if (list!=null && list.size()>0){
                weightRecord = list.get(0);
            }
            if (weightRecord==null|| weightRecord.getUpdated()==null ||weightRecord.getMeasurementDate()==0){
                syncHistoryWeeklyWeightRecord(callback);
                return;
            }
            time = weightRecord.getMeasurementDate();
        }
        if(time==0){
            syncHistoryWeeklyWeightRecord(callback);
            return;
        }
        SyncWeeklyWeightRequest request = new SyncWeeklyWeightRequest(time,true);
        final  Intent intent =new Intent();
        intent.putExtra("isNew",true);
        sendRequest(request,callback,KEY_SYNC_WEEKLY_WEIGHT_RESPONSE, intent);
    }

    /**
     * 同步 历史每周体重记录
     */
    public void syncHistoryWeeklyWeightRecord(AverageRecordsCallback callback) {
        if(userInfo==null) return;
        long time = WeightSyncPreferences.getWeeklyHistorySyncTs(userInfo.getUserId());
        if(time==0){
            time = System.currentTimeMillis();
        }
        SyncWeeklyWeightRequest request = new SyncWeeklyWeightRequest(time,false);
        final  Intent intent =new Intent();
        intent.putExtra("isNew",false);
        sendRequest(request,callback,KEY_SYNC_WEEKLY_WEIGHT_RESPONSE, intent);
    }

    /**
     * 同步 每月体重记录
     */
    public void syncMonthlyWeightRecord(AverageRecordsCallback callback) {
        if(userInfo==null) return;
        long time = WeightSyncPreferences.getMonthlyLastSyncTs(userInfo.getUserId());
        if(time==0){
            List<WeightAverageMonthlyRecord> list = WeightDatabaseManager.getInstance().getWeightAverageDao().getMonthlyRecords(userInfo);
            WeightAverageMonthlyRecord weightRecord =null;
            if (list!=null && list.size()>0){
                weightRecord = list.get(0);
            }
            if (weightRecord==null|| weightRecord.getUpdated()==null ||weightRecord.getMeasurementDate()==0){
                syncHistoryMonthlyWeightRecord(callback);
                return;
            }
            time = weightRecord.getMeasurementDate();
        }
        if(time==0){
            syncHistoryMonthlyWeightRecord(callback);
            return;
        }
        SyncMonthlyWeightRequest request = new SyncMonthlyWeightRequest(time,true);
        final  Intent intent =new Intent();
        intent.putExtra("isNew",true);
        sendRequest(request,callback,KEY_SYNC_MONTHLY_WEIGHT_RESPONSE, intent);
    }

    /**
     * 同步 历史每月体重记录
     */
    public void syncHistoryMonthlyWeightRecord(AverageRecordsCallback callback) {
        if(userInfo==null) return;
        long time = WeightSyncPreferences.getMonthlyHistorySyncTs(userInfo.getUserId());
        if(time==0){
            time = System.currentTimeMillis();
        }
        SyncMonthlyWeightRequest request = new SyncMonthlyWeightRequest(time,false);
        final  Intent intent =new Intent();
        intent.putExtra("isNew",false);
        sendRequest(request,callback,KEY_SYNC_MONTHLY_WEIGHT_RESPONSE, intent);
    }


    /**
     * Reads the daily averages stored for the current user in the order isDescending asks for, or
     * null with no user.
     */
    public List<WeightAverageDailyRecord> getWeightAverageDailyRecords(
            boolean isDescending) {
        if(userInfo==null) return null;
        return WeightDatabaseManager.getInstance().getWeightAverageDao().getSortedDailyRecords(userInfo,isDescending);
    }

    /**
     * The count methods take an explicit user id and work even with no current user.
     */
    public int getWeightAverageDailyRecordsCount(long userId) {
        return WeightDatabaseManager.getInstance().getWeightAverageDao().getDailyRecordCount(userId);
    }

    public List<WeightAverageWeeklyRecord> getWeightAverageWeeklyRecords(
            boolean isDescending) {
        if(userInfo==null) return null;
        return WeightDatabaseManager.getInstance().getWeightAverageDao().getSortedWeeklyRecords(userInfo,isDescending);
    }

    public int getWeightAverageWeeklyRecordsCount(long userId) {
        return WeightDatabaseManager.getInstance().getWeightAverageDao().getWeeklyRecordCount(userId);
    }

    public List<WeightAverageMonthlyRecord> getWeightAverageMonthlyRecords(
            boolean isDescending) {
        if(userInfo==null) return null;
        return WeightDatabaseManager.getInstance().getWeightAverageDao().getSortedMonthlyRecords(userInfo,isDescending);
    }

    public int getWeightAverageMonthlyRecordsCount(long userId) {
        return WeightDatabaseManager.getInstance().getWeightAverageDao().getMonthlyRecordCount(userId);
    }

    /**
     * Replaces the user without touching the listener or the observer registration. Replies
     * handled afterwards use the new user, and null turns most methods into no-ops.
     */
    public void resetUser(UserInfo user) {
        this.userInfo = user;
    }

    public UserInfo getUser() {
        return userInfo;
    }

    /**
     * Reads one stored record by id on the calling thread, or null with no user.
     */
    public WeightRecord getWeightRecordFormDbById(String queryRecordId) {
        if(userInfo==null) return null;
        return WeightDatabaseManager.getInstance().getWeightDao().getRecordById(queryRecordId,userInfo);
    }
    //同步DeviceManager中体脂秤的体重数据
    private void syncBleWeightDataToUser(WeightData data) {
        // Converts the reading, applies the user's info and hands it to addWeight, which saves and
        // submits it on the work handler. Observers are told and the reading is marked processed
        // right away, without waiting for the submit reply.
        if(userInfo==null) return;
        WeightRecord weightData =WeightRecordFactory.applyUserInfo(toWeightRecord(data),userInfo);
        addWeight(weightData,null);
        List<WeightRecord> records=new ArrayList<>();
        records.add(weightData);
        notifyObservers(records);

        List<WeightData> datas = new ArrayList<>();
        datas.add(data);
        DeviceDataReceiver.getInstance().getWeightDataManager().setWeightDataProcessed(datas);
    }

    /**
     * Sets the in-progress flag again, which keeps it set until processSyncBleWeight clears it.
     * The device db ids travel in the Intent under "ids".
     */
    private void syncBleWeightDataToService(final ArrayList<String> dbids, List<WeightRecord> weightRecords) {
        mSyncWeightDataFromDeviceManagerFlag =true;

        final SubmitConflictWeightRequest request = new SubmitConflictWeightRequest(weightRecords);
        final  Intent intent =new Intent();
        intent.putStringArrayListExtra("ids",dbids);
        sendRequest(request,null, KEY_SYNC_BLE_WEIGHT_DATA, intent);
    }
    /**
     * Public key for the conflict-weight submission, matched in processSyncBleWeight.
     */
    public static final String KEY_SYNC_BLE_WEIGHT_DATA="key_sync_ble_weight_data";

    /**
     * On success, or on error code 475, the device readings named in the Intent are marked
     * processed. Other failures leave them unprocessed, so the next pass fetches them again.
     * Either way the in-progress flag is cleared and one queued pass runs.
     */
    private void processSyncBleWeight(BaseResponse response, LogicCallback callback, String key, Intent intent){
        if(KEY_SYNC_BLE_WEIGHT_DATA.equals(key)){
            if(response.isSucceed()){
                ArrayList<String> ids = intent.getStringArrayListExtra("ids");

                DeviceDataReceiver.getInstance().getWeightDataManager().setWeightDataProcessedByIds(ids);
            }else {
                if (response.getErrorCode()==475){

                    ArrayList<String> ids = intent.getStringArrayListExtra("ids");

                    DeviceDataReceiver.getInstance().getWeightDataManager().setWeightDataProcessedByIds(ids);
                }
            }
            mSyncWeightDataFromDeviceManagerFlag=false;
            if(mSyncWeightDataFromDeviceManagerFlushFlag){
                syncWeightDataFromDeviceManager();
                mSyncWeightDataFromDeviceManagerFlushFlag=false;
            }
        }
    }

    /**
     * Converts a device reading into a pending weight record. The measurement time is taken as
     * seconds, so 1700000000 becomes 1700000000000 ms before formatting. The device db id becomes
     * the record id when non-empty, otherwise a new id is generated. Created and updated are set
     * to now, isUpdated to true, and the client id comes from the user when one is set.
     */
    private WeightRecord toWeightRecord(WeightData weightData) {
        long measurementDate=weightData.getMeasurementTime()*1000L;
        WeightRecord weightRecord=new WeightRecord();
        if(!TextUtils.isEmpty(weightData.getDbId())){
            weightRecord.setId(weightData.getDbId());
        }else {
            weightRecord.setId(DeviceInfoProvider.generateId());
        }
        weightRecord.setCreated(AppInfoProvider.formatDate(new Date()));
        weightRecord.setWeight(weightData.getWeight());
        weightRecord.setBmi(weightData.getBmi());
        weightRecord.setPbf(weightData.getPbf());
        weightRecord.setBone(weightData.getBone());
        weightRecord.setWater(weightData.getWater());
        weightRecord.setMuscle(weightData.getMuscle());
        weightRecord.setLevel((int) weightData.getWeightLevel());
        weightRecord.setResistance50k(weightData.getResistance50K());
        weightRecord.setResistance5k(weightData.getResistance5K());
        weightRecord.setMeasurementDate(AppInfoProvider.formatDate(new Date(measurementDate)));
        weightRecord.setUserId(weightData.getUserId());
        weightRecord.setDeviceId(weightData.getDeviceId());
        weightRecord.setDeviceUserNo(weightData.getUserNo());
        weightRecord.setUpdated(System.currentTimeMillis());
        if(userInfo!=null){//设置默认服务器用户信息；
            weightRecord.setClientId(userInfo.getClientId());
        }
        weightRecord.setAppType(AppConfig.getAppType());
        weightRecord.setIsUpdated(true);
        return weightRecord;
    }

    /**
     * Asked on every uploadWeightRecord call. Returning false skips the pass before the throttle
     * time or flag changes.
     */
    public interface UploadDataListener{
        /**
         * @return   true:表示数据可以上传; false:不能上传
         */
        public boolean isUploadAllowed();
    }

    /**
     * Receives the first stored record with a positive weight after uploads, confirmations, mood
     * replies and syncs, on whichever thread ran syncWeightToDeviceManager.
     */
    public interface UpdateWeightListener {
        public void onWeightUpdated(long UserId,WeightRecord record);
    }
}
