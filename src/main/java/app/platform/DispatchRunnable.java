package app.platform;

import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.external.ExternalParser;

/**
 * One Runnable type for several tasks, chosen by kind. The meaning of target, argument and extra
 * changes with kind.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;

    public final Object target;

    public final Object argument;

    public final Object extra;

    public DispatchRunnable(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
        this.extra = obj3;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BackupArchiveManager backupArchiveManager = (BackupArchiveManager) this.target;
                y0.k pendingResult = (y0.k) this.argument;
                Throwable error = (Exception) this.extra;
                // Fail only if this result is still the pending one. If it was already answered or
                // cancelled, replying here would answer it twice.
                if (backupArchiveManager.listener == pendingResult) {
                    backupArchiveManager.listener = null;
                    backupArchiveManager.archiveFile = null;
                    pendingResult.c("save_failed", "Не удалось сохранить архив: " + error.getMessage(), null);
                }
                return;
            case 1:
                q1.j_2 completionFlag = (q1.j_2) this.target;
                String label = (String) this.argument;
                p1.l_2 callback = (p1.l_2) this.extra;
                // The flag makes the timeout act once. If it is already set, the callback is not
                // called again.
                if (completionFlag.b) {
                    return;
                }
                completionFlag.b = true;
                Log.w("DepthlineScrollCapture", "Timeout: ".concat(label));
                callback.f(null);
                return;
            case 2:
                h0.h_2 channelHost = (h0.h_2) this.target;
                String methodName = (String) this.argument;
                HashMap arguments = (HashMap) this.extra;
                g0.b_2 channel = channelHost.c;
                // A closed channel drops the call after logging rather than throwing.
                if (channel == null) {
                    channelHost.x("invokeMethodUIThread: tried to call method on closed channel: ".concat(methodName), 3);
                    return;
                } else {
                    channel.e(methodName, arguments, null);
                    return;
                }
            default:
                ExternalParser.c((ExternalParser) this.target, (InputStream) this.argument, (Metadata) this.extra);
                return;
        }
    }
}
