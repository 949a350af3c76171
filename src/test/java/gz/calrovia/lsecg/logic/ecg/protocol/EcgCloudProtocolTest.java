/*
 * Sends the ECG record requests directly to the test cloud, with only a plain Application running.
 * Each call goes through send, which wraps the request in an anonymous BaseAppLogicManager whose
 * success and failure hooks both keep the parsed reply, then polls until one arrives. The test
 * uploads a record as one user and reads it back through SyncEcgRecordForServiceRequest in both
 * directions. It checks that a second account gets 403, then deletes the record as the owner and
 * sees the deletion in the next sync.
 */
package gz.calrovia.lsecg.logic.ecg.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.commonlogic.protocolmanager.BaseRequest;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;

import gz.calrovia.lsecg.logic.LogicTestCloud;
import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.Arrays;

/**
 * The ECG record requests against the server stand-in: a record is uploaded, synced back as new
 * and as history, and deleted (the deletion syncs too); another account's calls are refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the part alone, without the app's start
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EcgCloudProtocolTest {

    @Before
    public void pointAppAtCloud() throws Exception {
        // Each test runs against a started cloud; login then decides which account the requests
        // run as.
        LogicTestCloud.start();
    }

    @Test
    public void recordGoesUpAndSyncsBackUntilDeleted() {
        long userId = login("ecg-owner");
        EcgRecord record = new EcgRecord();
        record.setId("r1");
        record.setUserId(userId);
        record.setMeasureTime(1000);
        record.setAvgHeartRate(72);
        record.setRawDataUrl("https://files.example/r1");
        // The best strip is stored as comma-separated samples and read back below as [1, -2].
        record.setBestEcgData("1,-2,");
        // mRet 200 is the success code.
        assertEquals(200, send(new UploadEcgRecordRequest(record)).getmRet());

        // ts 0, the user and direction 1 return records updated after ts; direction 0, used below,
        // reads history before ts.
        SyncEcgRecordForServiceResponse fresh = (SyncEcgRecordForServiceResponse) send(new SyncEcgRecordForServiceRequest(0, userId, 1));
        assertEquals(1, fresh.getEcgRecords().size());
        EcgRecord synced = fresh.getEcgRecords().get(0);
        assertEquals(record, synced);
        assertEquals(72, synced.getAvgHeartRate());
        assertEquals("https://files.example/r1", synced.getRawDataUrl());
        assertEquals(Arrays.asList(1, -2), synced.getBestEcgDataList());
        assertTrue(synced.isComplete() && synced.isUpload() && !synced.isDeleted());
        // The reply's ts is the newest updated time, so passing it back returns nothing new.
        assertEquals(synced.getUpdated(), fresh.getTs());
        assertTrue(((SyncEcgRecordForServiceResponse) send(new SyncEcgRecordForServiceRequest(fresh.getTs(), userId, 1))).getEcgRecords().isEmpty());

        // Long.MAX_VALUE with direction 0 takes everything older, i.e. the whole history.
        SyncEcgRecordForServiceResponse history = (SyncEcgRecordForServiceResponse) send(new SyncEcgRecordForServiceRequest(Long.MAX_VALUE, userId, 0));
        assertEquals(1, history.getEcgRecords().size());
        assertEquals(history.getFirstTs(), history.getTs()); // nothing older is left

        // another account can neither read nor delete the record
        long other = login("ecg-other");
        // Sync and delete of the owner's records are both refused with 403, and the other
        // account's own sync is empty.
        assertEquals(403, send(new SyncEcgRecordForServiceRequest(0, userId, 1)).getErrorCode());
        assertEquals(403, send(new DelEcgRecordRequest("r1")).getErrorCode());
        assertTrue(((SyncEcgRecordForServiceResponse) send(new SyncEcgRecordForServiceRequest(0, other, 1))).getEcgRecords().isEmpty());

        login("ecg-owner");
        assertEquals(200, send(new DelEcgRecordRequest("r1")).getmRet());
        // Deleting an unknown id gives error code 10101.
        assertEquals(10101, send(new DelEcgRecordRequest("nope")).getErrorCode());
        // Syncing from the earlier ts returns the record again, now flagged deleted.
        SyncEcgRecordForServiceResponse gone = (SyncEcgRecordForServiceResponse) send(new SyncEcgRecordForServiceRequest(fresh.getTs(), userId, 1));
        assertTrue(gone.getEcgRecords().get(0).isDeleted()); // the deletion reaches other phones
    }

    private static long login(String openId) {
        return Long.parseLong(LogicTestCloud.login(openId).getUserId());
    }

    /** Sends the request as the app's logic managers do and gives the parsed reply. */
    private static BaseResponse send(BaseRequest request) {
        // A one-element array lets the anonymous class hand the reply back to the waitFor polling.
        final BaseResponse[] reply = new BaseResponse[1];
        // The instance initialiser sends the request as soon as the manager is built; either hook
        // ends the wait, so error replies are returned, not thrown.
        new BaseAppLogicManager() {
            {
                sendRequest(request);
            }

            @Override
            protected void processSuccessResponse(BaseResponse response, LogicCallback callback, String key, Intent data) {
                reply[0] = response;
            }

            @Override
            protected void processFailResponse(BaseResponse response, LogicCallback callback, String key, Intent data) {
                reply[0] = response;
            }
        };
        LogicTestCloud.waitFor(() -> reply[0] != null);
        return reply[0];
    }
}
