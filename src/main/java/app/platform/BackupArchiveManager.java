package app.platform;

import android.app.Activity;

import com.bad4iz.depthline.MainActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackupArchiveManager implements AutoCloseable {
    public final Activity activity;
    public File archiveFile;
    public final g0.b_2 channel;
    /**
     * One worker thread, so archive copies run one after another.
     */
    public final ExecutorService executor;
    public i0.j_2 listener;

    public BackupArchiveManager(MainActivity mainActivity, o0.c_2 flutterBinding) {
        this.activity = mainActivity;
        this.channel = new g0.b_2(flutterBinding.c.f, "depthline/backup_archive");
        this.executor = Executors.newSingleThreadExecutor();
        this.channel.g(new ChannelActionHandler(this, 0));
    }

    @Override
    public final void close() {
        // Detach the handler first so no new save can start while the pending one is cancelled.
        this.channel.g(null);
        i0.j_2 stateResult = this.listener;
        if (stateResult != null) {
            stateResult.c("cancelled", "Сохранение прервано", null);
        }
        this.listener = null;
        this.archiveFile = null;
        // shutdown lets queued work finish but refuses new tasks. A late failure finds listener
        // cleared and does not reply.
        this.executor.shutdown();
    }
}
