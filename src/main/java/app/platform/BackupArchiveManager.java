/*
 * Serves a "save" method on the "depthline/backup_archive" channel, which copies an app-owned
 * backup zip to a place the user picks. ChannelActionHandler kind 0 checks the request, parks the
 * result and archive in pendingResult and archiveFile, and opens the create-document picker.
 * onActivityResult then copies the file on a background thread and answers the result on the main
 * thread. pendingResult also serves as the busy flag, so every path that answers it clears both
 * fields. close() detaches the handler and cancels any open save.
 */
package app.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bad4iz.depthline.MainActivity;

import channel.ScrollChannel;
import kotlin.io.ByteStreamsKt;
import messaging.BinaryMessenger;
import result.StateResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackupArchiveManager implements AutoCloseable {
    public final Activity activity;
    /**
     * Canonical archive for the current save. It is set together with pendingResult and is null
     * when no save is pending.
     */
    public File archiveFile;
    public final ScrollChannel channel;
    public final ExecutorService executor;
    public StateResult pendingResult;

    public BackupArchiveManager(MainActivity mainActivity, BinaryMessenger messenger) {
        this.activity = mainActivity;
        this.channel = new ScrollChannel(messenger, "depthline/backup_archive");
        // A single worker thread, so copies run in submission order and never overlap.
        this.executor = Executors.newSingleThreadExecutor();
        this.channel.setMethodCallHandler(new ChannelActionHandler(this, 0));
    }

    /**
     * Takes the create-document picker's answer to a pending save. A chosen Uri gets a copy of the
     * archive on the executor; anything else ends the save as cancelled.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        StateResult stateResult = this.pendingResult;
        // 45145 is the request code ChannelActionHandler passes to startActivityForResult. Other
        // results are ignored, and so are late ones arriving after close(), because close() nulls
        // pendingResult.
        if (requestCode != 45145 || stateResult == null) {
            return;
        }
        Uri uri = data != null ? data.getData() : null;
        if (resultCode != Activity.RESULT_OK || uri == null) {
            this.pendingResult = null;
            this.archiveFile = null;
            stateResult.fail("cancelled", "Сохранение прервано", null);
            return;
        }
        // Captured here because close() may clear the field on the main thread while the copy is
        // still queued.
        File source = this.archiveFile;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        this.executor.execute(() -> {
            try (InputStream input = new FileInputStream(source);
                 OutputStream output = (OutputStream) new UriOutputStreamSupplier(this, uri).invoke()) {
                ByteStreamsKt.copyTo(input, output, 8192);
            } catch (Exception e) {
                mainHandler.post(new DispatchRunnable(this, stateResult, e, 0));
                return;
            }
            mainHandler.post(() -> {
                // As with a failure, only the still-pending result is answered.
                if (this.pendingResult == stateResult) {
                    this.pendingResult = null;
                    this.archiveFile = null;
                    stateResult.success(null);
                }
            });
        });
    }

    @Override
    public final void close() {
        this.channel.setMethodCallHandler(null);
        StateResult stateResult = this.pendingResult;
        if (stateResult != null) {
            stateResult.fail("cancelled", "Сохранение прервано", null);
        }
        this.pendingResult = null;
        this.archiveFile = null;
        // shutdown lets queued work finish but refuses new tasks. A late failure finds
        // pendingResult cleared and does not reply.
        this.executor.shutdown();
    }
}
