/*
 * Round-trips a file through FileManager and the test cloud. A 20000-byte file is uploaded, and
 * the https URL it returns is downloaded to a new path. The copy must match byte for byte,
 * progress must reach the total, and no .part file may remain. The second test checks the
 * failures: a missing local file gives FileManager.ERROR_LOCAL, an upload after the account is
 * cleared gives 401, and an unknown file URL gives 404 with no target written. Callbacks arrive
 * asynchronously, so each step stores its outcome in an AtomicReference and waits until it is set
 * before asserting.
 */
package gz.calrovia.lsecg.logic.file.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calrovia.businesslogic.account.manager.LSAccountManager;

import gz.calrovia.lsecg.logic.LogicTestCloud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Files go up to the file service and come back by their URL (the ECG raw data, avatars and
 * feedback logs travel this way).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the part alone, without the app's start
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FileManagerTest {
    private final FileManager fileManager = new FileManager();
    private File dir;

    @Before
    public void setUp() throws Exception {
        LogicTestCloud.start();
        dir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    @Test
    public void uploadedFileDownloadsWithSameBytes() throws Exception {
        LogicTestCloud.login("file-user");
        byte[] bytes = new byte[20000];
        // A repeating pattern makes the comparison check byte order and not just length: byte i is
        // i*7 truncated to 8 bits, so i=40 gives 280, which is stored as 24.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        File file = new File(dir, "ecg_raw.dat");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        final AtomicReference<String> url = new AtomicReference<>();
        fileManager.upload(file.getPath(), new FileUploadListener() {
            @Override
            public void onUploadSuccess(String fileName, String fileUrl) {
                assertEquals("ecg_raw.dat", fileName);
                url.set(fileUrl);
            }

            @Override
            public void onUploadFailed(String errMsg, int errCode) {
                // A failure also sets the reference, so the wait still ends and the startsWith
                // assertion below fails with this text as its message.
                url.set("failed " + errCode);
            }
        });
        LogicTestCloud.waitFor(() -> url.get() != null);
        assertTrue(url.get(), url.get().startsWith("https://"));

        // The test does not create the download subfolder before the call, so the download has to
        // write into a folder that may not exist yet.
        final File copy = new File(dir, "download/ecg_copy.dat");
        final long[] progress = new long[1];
        final AtomicReference<String> saved = new AtomicReference<>();
        fileManager.downloadFile(url.get(), copy.getPath(), new Listener() {
            @Override
            public void onDownloading(long count, long total) {
                assertEquals(20000, total);
                progress[0] = count;
            }

            @Override
            public void onDownloadSuccess(String path) {
                saved.set(path);
            }
        });
        LogicTestCloud.waitFor(() -> saved.get() != null);
        assertEquals(copy.getPath(), saved.get());
        // Only the last progress count is kept, and it must equal the 20000 total, so the final
        // progress callback reports the full length.
        assertEquals(20000, progress[0]);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        assertFalse(new File(copy.getPath() + ".part").exists());
    }

    @Test
    public void missingFileUnknownUrlAndNoLoginFail() throws Exception {
        final AtomicReference<Integer> code = new AtomicReference<>();
        UploadResult result = new UploadResult(code);
        // none.dat is never written, so this upload checks the local-file failure code.
        fileManager.upload(new File(dir, "none.dat").getPath(), result);
        LogicTestCloud.waitFor(() -> code.get() != null);
        assertEquals(FileManager.ERROR_LOCAL, (int) code.get());

        LSAccountManager.getInstance().clearAccountInfo();
        File file = new File(dir, "log.txt");
        Files.write(file.toPath(), "log".getBytes("UTF-8"));
        // The same listener is reused, so the reference is reset to let the wait below see only
        // the second upload's result.
        code.set(null);
        fileManager.upload(file.getPath(), result);
        LogicTestCloud.waitFor(() -> code.get() != null);
        assertEquals(401, (int) code.get());

        final File target = new File(dir, "gone.dat");
        final AtomicReference<Integer> failed = new AtomicReference<>();
        // LogicTestCloud.start() is called again here only for its domain; the path names a file
        // the cloud never stored.
        fileManager.downloadFile("https://" + LogicTestCloud.start().getDomain() + "/file_service/files/nothing", target.getPath(), new Listener() {
            @Override
            public void onDownloadFailed(String errorMessage, int errorCode) {
                failed.set(errorCode);
            }
        });
        LogicTestCloud.waitFor(() -> failed.get() != null);
        assertEquals(404, (int) failed.get());
        // A failed download must not leave the target file behind.
        assertFalse(target.exists());
    }

    /**
     * Maps both upload callbacks onto one integer: 200 on success, otherwise the reported error
     * code.
     */
    private static final class UploadResult implements FileUploadListener {
        private final AtomicReference<Integer> code;

        UploadResult(AtomicReference<Integer> code) {
            this.code = code;
        }

        @Override
        public void onUploadSuccess(String fileName, String url) {
            code.set(200);
        }

        @Override
        public void onUploadFailed(String errMsg, int errCode) {
            code.set(errCode);
        }
    }

    /**
     * A base download listener: start and progress are ignored, while success and failure throw.
     * Each test overrides only the callback it expects, so any other outcome raises an
     * AssertionError.
     */
    private static class Listener implements FileDownloadListener {
        @Override
        public void onDownloadStart() {
        }

        @Override
        public void onDownloading(long count, long total) {
        }

        @Override
        public void onDownloadSuccess(String path) {
            throw new AssertionError("unexpected success");
        }

        @Override
        public void onDownloadFailed(String errorMessage, int errorCode) {
            throw new AssertionError("download failed: " + errorCode);
        }

        @Override
        public void onDownloadCancel() {
        }
    }
}
