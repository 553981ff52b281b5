/*
 * Opens an output stream to the Uri the user chose, for BackupArchiveManager's copy. Mode "wt"
 * writes and truncates existing content, so a shorter archive leaves no old bytes behind.
 */
package app.platform;

import android.net.Uri;

import kotlin.jvm.functions.Function0;

public final class UriOutputStreamSupplier implements Function0 {
    public final BackupArchiveManager manager;

    public final Uri uri;

    public UriOutputStreamSupplier(BackupArchiveManager backupArchiveManager, Uri uri) {
        this.manager = backupArchiveManager;
        this.uri = uri;
    }

    @Override
    public final Object invoke() {
        try {
            return this.manager.activity.getContentResolver().openOutputStream(this.uri, "wt");
        } catch (Throwable th) {
            // Any failure, including a checked FileNotFoundException, reaches the caller without
            // being wrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
