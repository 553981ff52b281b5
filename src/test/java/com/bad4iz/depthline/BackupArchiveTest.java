/*
 * Drives the backup save call as the Dart side would and plays the system picker's part. A save
 * leaves its result pending and starts a create-document picker with request code 45145. The
 * picker's answer comes in through onActivityResult, the copy runs on the manager's executor, and
 * the reply is posted to the main looper. The tests check what the picker receives, the bytes that
 * reach the chosen document, and the error codes for a refused source, name or second call.
 */
package com.bad4iz.depthline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Saving the backup archive through the create-document picker.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupArchiveTest {
    /**
     * Five fixed bytes, compared byte for byte with what reaches the document.
     */
    private static final byte[] ARCHIVE = {'P', 'K', 3, 4, 42};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private File archive;

    @Before
    public void launch() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        // The accepted source: this name in the app's data directory. Other places and other names
        // are refused.
        archive = new File(activity.getApplicationInfo().dataDir, "depthline-backup.zip");
        Files.write(archive.toPath(), ARCHIVE);
    }

    private Reply save(File source, String fileName) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("sourcePath", source.getPath());
        arguments.put("fileName", fileName);
        // Returns at once; the reply stays empty until the picker is answered.
        return Reply.send(activity, "depthline/backup_archive", "save", arguments);
    }

    private Intent picker() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(45145, started.requestCode);
        return started.intent;
    }

    private void answerPicker(Intent picker, int resultCode, Uri uri) throws Exception {
        // A null uri stands for a picker closed without a choice, so no data Intent is sent.
        shadowOf(activity).receiveResult(picker, resultCode, uri == null ? null : new Intent().setData(uri));
        // The copy runs on the manager's single worker, then answers on the main thread.
        activity.backupArchiveManager.executor.submit(() -> { }).get();
        // Runs the answer the copy posted to the main thread, so the reply is filled before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedArchiveArrivesAtTheChosenUri() throws Exception {
        Reply reply = save(archive, "dives.zip");
        // A null kind means no answer yet while the picker is open.
        assertNull(reply.kind);
        Intent picker = picker();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("application/zip", picker.getType());
        assertEquals("dives.zip", picker.getStringExtra(Intent.EXTRA_TITLE));

        Uri chosen = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Adives.zip");
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        // Robolectric's content resolver writes to this buffer for the chosen uri.
        shadowOf(activity.getContentResolver()).registerOutputStream(chosen, document);
        answerPicker(picker, Activity.RESULT_OK, chosen);
        assertEquals("success", reply.kind);
        assertArrayEquals(ARCHIVE, document.toByteArray());
        // Cleared after answering, so a later save is not refused as busy.
        assertNull(activity.backupArchiveManager.pendingResult);
    }

    @Test
    public void saveRefusesWhatItCannotTake() throws Exception {
        Reply pending = save(archive, null);
        // A second save while the first waits on the picker is answered at once with busy.
        assertEquals("busy", save(archive, null).code);
        answerPicker(picker(), Activity.RESULT_CANCELED, null);
        // Cancelling the picker answers the waiting call with cancelled.
        assertEquals("cancelled", pending.code);

        // The right file name outside the data directory is refused.
        File outside = new File(folder.newFolder(), "depthline-backup.zip");
        Files.write(outside.toPath(), ARCHIVE);
        assertEquals("save_failed", save(outside, null).code);
        File other = new File(activity.getApplicationInfo().dataDir, "other.zip");
        Files.write(other.toPath(), ARCHIVE);
        assertEquals("save_failed", save(other, null).code);
        // A fileName containing a slash is refused even with the right source.
        assertEquals("save_failed", save(archive, "dives/today.zip").code);

        // The refusals left nothing pending, so a new save opens a picker again.
        assertNull(save(archive, null).kind);
        assertTrue(picker().hasCategory(Intent.CATEGORY_OPENABLE));
    }

    @Test
    public void failedCopyAnswersSaveFailed() throws Exception {
        Reply reply = save(archive, null);
        // No provider serves this uri, so writing the copy fails.
        answerPicker(picker(), Activity.RESULT_OK, Uri.parse("content://no.such.provider/document/1"));
        assertEquals("save_failed", reply.code);
        // The message is a fixed prefix followed by the failure's detail.
        assertTrue(reply.message, reply.message.startsWith("Не удалось сохранить архив: "));
        // Failure clears the pending result just as success does.
        assertNull(activity.backupArchiveManager.pendingResult);
    }
}
