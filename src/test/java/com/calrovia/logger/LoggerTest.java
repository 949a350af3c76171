/*
 * Checks the Logger's static setup. configure takes a directory and two switches. With both on, a
 * tagged entry reaches the single file in that directory together with the caller's source file
 * name, while an untagged print does not. With the third switch off, the directory stays empty. A
 * last test shows that the sync flag follows the app language only after refresh, not on a bare
 * configuration change.
 */
package com.calrovia.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calrovia.foundation.AppContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the part alone, without the app's start
public class LoggerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void taggedEntriesAreWrittenToTheLogFile() throws Exception {
        // The folder does not exist yet, so any file found afterwards was created by the Logger
        // inside it.
        File dir = new File(tmp.getRoot(), "logger");
        Logger.configure(dir.getPath(), true, true);

        Logger.print("untagged entry");
        Logger.withTag("sync").printDetailf("Device", "A6-0001");

        File[] files = dir.listFiles();
        // Both calls ran, yet exactly one file is expected: the tagged entry's file, with no
        // second file for the untagged one.
        assertEquals(1, files.length);
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("[sync]"));
        assertTrue(text.contains("A6-0001"));
        assertTrue(text.contains("LoggerTest.java")); // the caller's location
        assertFalse(text.contains("untagged entry"));
    }

    @Test
    public void nothingIsWrittenWhenFileLoggingIsOff() {
        File dir = new File(tmp.getRoot(), "off");
        Logger.configure(dir.getPath(), true, false);
        Logger.withTag("sync").print("x");
        // Passes whether the directory was never created or exists but holds nothing.
        assertFalse(dir.exists() && dir.list().length > 0);
    }

    @Test
    public void syncFeaturesFollowTheAppLanguageAfterARefresh() {
        AppContext.init(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.setQualifiers("zh-rCN");
        Logger.init();
        assertTrue(Logger.isSyncEnabled());

        RuntimeEnvironment.setQualifiers("en-rUS"); // a configuration change
        assertTrue(Logger.isSyncEnabled());
        // Until refresh, the flag keeps the value computed under zh-rCN, so the switch to en-rUS
        // alone does not change it.
        Logger.refresh();
        assertFalse(Logger.isSyncEnabled());
    }
}
