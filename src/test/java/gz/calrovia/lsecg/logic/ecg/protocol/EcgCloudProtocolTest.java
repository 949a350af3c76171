package gz.calrovia.lsecg.logic.ecg.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calrovia.businesslogic.account.callback.AccountCallback;
import com.calrovia.businesslogic.account.manager.LSAccountManager;
import com.calrovia.businesslogic.account.module.QQLoginInfo;
import com.calrovia.businesslogic.base.logicmanager.BaseAppLogicManager;
import com.calrovia.commonlogic.config.DomainConfig;
import com.calrovia.commonlogic.logicmanager.LogicCallback;
import com.calrovia.commonlogic.protocolmanager.BaseRequest;
import com.calrovia.commonlogic.protocolmanager.BaseResponse;
import com.calrovia.foundation.AppContext;
import com.calrovia.sdk.account.bean.account.AccountInfo;
import com.calrovia.stub.cloud.CloudServer;

import gz.calrovia.lsecg.logic.ecg.module.EcgRecord;
import gz.calrovia.lsecg.logic.file.manager.FileDownloadListener;
import gz.calrovia.lsecg.logic.file.manager.FileManager;
import gz.calrovia.lsecg.logic.file.manager.FileUploadListener;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The ECG record and file requests against the server stand-in: a raw file goes up and comes back
 * by its URL, a record is uploaded, synced back as new and as history, and deleted; another
 * account's calls are refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until CalroviaApplication is in the build
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EcgCloudProtocolTest {
    private static CloudServer cloud;
    private static SSLSocketFactory previousFactory;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudServer.start(0);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(CloudServer.keyStore());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        java.net.CookieHandler.setDefault(null);
    }

    @Before
    public void pointAppAtCloud() {
        AppContext.init(RuntimeEnvironment.getApplication());
        DomainConfig.domain = cloud.getDomain();
        DomainConfig.domainUrl = "https://" + cloud.getDomain();
        DomainConfig.customDomain = true;
    }

    @Test
    public void recordAndRawFileGoUpAndSyncBackUntilDeleted() throws IOException {
        long userId = login("ecg-owner");
        byte[] raw = new byte[]{1, 0, -2, -1, 3, 0};
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "r1");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(raw);
        }
        final String[] url = new String[1];
        new FileManager().upload(file.getPath(), new FileUploadListener() {
            @Override
            public void onUploadSuccess(String fileName, String remote) {
                url[0] = remote;
            }

            @Override
            public void onUploadFailed(String errMsg, int errCode) {
                url[0] = "failed " + errCode;
            }
        });
        waitFor(() -> url[0] != null);
        assertTrue(url[0], url[0].startsWith("https://"));

        EcgRecord record = new EcgRecord();
        record.setId("r1");
        record.setUserId(userId);
        record.setMeasureTime(1000);
        record.setAvgHeartRate(72);
        record.setRawDataUrl(url[0]);
        record.setBestEcgData("1,-2,");
        assertEquals(200, send(new UploadEcgRecordRequest(record)).getmRet());

        SyncEcgRecordForServiceResponse fresh = (SyncEcgRecordForServiceResponse) send(new SyncEcgRecordForServiceRequest(0, userId, 1));
        assertEquals(1, fresh.getEcgRecords().size());
        EcgRecord synced = fresh.getEcgRecords().get(0);
        assertEquals(record, synced);
        assertEquals(72, synced.getAvgHeartRate());
        assertEquals(url[0], synced.getRawDataUrl());
        assertTrue(synced.isComplete() && synced.isUpload() && !synced.isDeleted());
        assertEquals(synced.getUpdated(), fresh.getTs());

        SyncEcgRecordForServiceResponse history = (SyncEcgRecordForServiceResponse) send(new SyncEcgRecordForServiceRequest(Long.MAX_VALUE, userId, 0));
        assertEquals(1, history.getEcgRecords().size());
        assertEquals(history.getFirstTs(), history.getTs()); // nothing older is left
        assertTrue(((SyncEcgRecordForServiceResponse) send(new SyncEcgRecordForServiceRequest(fresh.getTs(), userId, 1))).getEcgRecords().isEmpty());

        final File copy = new File(file.getPath() + ".copy");
        final int[] result = new int[1];
        new FileManager().downloadFile(url[0], copy.getPath(), download(result));
        waitFor(() -> result[0] != 0);
        assertEquals(200, result[0]);
        assertArrayEquals(raw, Files.readAllBytes(copy.toPath()));

        // another account can neither read nor delete the record
        long other = login("ecg-other");
        assertEquals(403, send(new SyncEcgRecordForServiceRequest(0, userId, 1)).getErrorCode());
        assertEquals(403, send(new DelEcgRecordRequest("r1")).getErrorCode());
        assertTrue(((SyncEcgRecordForServiceResponse) send(new SyncEcgRecordForServiceRequest(0, other, 1))).getEcgRecords().isEmpty());

        login("ecg-owner");
        assertEquals(200, send(new DelEcgRecordRequest("r1")).getmRet());
        assertEquals(10101, send(new DelEcgRecordRequest("nope")).getErrorCode());
        SyncEcgRecordForServiceResponse gone = (SyncEcgRecordForServiceResponse) send(new SyncEcgRecordForServiceRequest(fresh.getTs(), userId, 1));
        assertTrue(gone.getEcgRecords().get(0).isDeleted()); // the deletion reaches other phones

        result[0] = 0;
        File missing = new File(file.getPath() + ".missing");
        new FileManager().downloadFile(url[0] + "x", missing.getPath(), download(result));
        waitFor(() -> result[0] != 0);
        assertEquals(404, result[0]);
        assertFalse(missing.exists());
    }

    private static FileDownloadListener download(final int[] result) {
        return new FileDownloadListener() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onDownloading(long count, long total) {
            }

            @Override
            public void onDownloadSuccess(String path) {
                result[0] = 200;
            }

            @Override
            public void onDownloadFailed(String errorMessage, int errorCode) {
                result[0] = errorCode;
            }

            @Override
            public void onDownloadCancel() {
            }
        };
    }

    private static long login(String openId) {
        QQLoginInfo qq = new QQLoginInfo();
        qq.setOpenId(openId);
        qq.setOpenAccessToken("qq-token");
        final AccountInfo[] session = new AccountInfo[1];
        LSAccountManager.getInstance().requestQQlogin(qq, new AccountCallback() {
            @Override
            public void onSuccess(AccountInfo accountInfo) {
                session[0] = accountInfo;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                throw new AssertionError(errCode + " " + errMsg);
            }
        });
        waitFor(() -> session[0] != null);
        assertNotNull(LSAccountManager.getInstance().getAccessToken());
        return Long.parseLong(session[0].getUserId());
    }

    /** Sends the request as the app's logic managers do and gives the parsed reply. */
    private static BaseResponse send(BaseRequest request) {
        final BaseResponse[] reply = new BaseResponse[1];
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
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no reply in time");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
