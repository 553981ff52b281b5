/*
 * Wraps one deferred step as a Runnable chosen by kind, carrying up to three captured values in
 * target, argument and extra. Kind 0 fails a pending backup save on the main thread. Kind 1 fires
 * a scroll-capture timeout once. Kind 2 sends a Bluetooth plugin method call over its channel. Any
 * other kind scans an external parser's output stream for metadata lines.
 */
package app.platform;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import channel.ScrollChannel;
import checks.CompletionFlag;
import kotlin.jvm.functions.Function1;
import plugins.BluetoothPlugin;
import result.StateResult;
import text.Encodings;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.external.ExternalParser;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(). The casts in that branch fix the types that target, argument
     * and extra must have.
     */
    public final int kind;

    public final Object target;

    public final Object argument;

    public final Object extra;

    public DispatchRunnable(Object target, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BackupArchiveManager backupArchiveManager = (BackupArchiveManager) this.target;
                StateResult pendingResult = (StateResult) this.argument;
                Exception error = (Exception) this.extra;
                // Identity check against the result still pending. If close() or the success path
                // has already answered and cleared it, nothing is sent a second time.
                if (backupArchiveManager.pendingResult == pendingResult) {
                    backupArchiveManager.pendingResult = null;
                    backupArchiveManager.archiveFile = null;
                    pendingResult.fail("save_failed", "Не удалось сохранить архив: " + error.getMessage(), null);
                }
                return;
            case 1:
                CompletionFlag completionFlag = (CompletionFlag) this.target;
                String label = (String) this.argument;
                Function1 callback = (Function1) this.extra;
                // Checking and then setting completed makes the timeout a no-op once the flag is
                // set. It also stops this path from invoking the callback twice.
                if (completionFlag.completed) {
                    return;
                }
                completionFlag.completed = true;
                Log.w("DepthlineScrollCapture", "Timeout: ".concat(label));
                callback.invoke(null);
                return;
            case 2:
                BluetoothPlugin bluetoothPlugin = (BluetoothPlugin) this.target;
                String methodName = (String) this.argument;
                HashMap arguments = (HashMap) this.extra;
                ScrollChannel channel = bluetoothPlugin.methodChannel;
                // A null methodChannel means the channel is closed, so the call is logged and
                // dropped instead of sent.
                if (channel == null) {
                    bluetoothPlugin.log("invokeMethodUIThread: tried to call method on closed channel: ".concat(methodName), 3);
                    return;
                } else {
                    channel.invokeMethod(methodName, arguments, null);
                    return;
                }
            default:
                ExternalParser parser = (ExternalParser) this.target;
                Metadata metadata = (Metadata) this.extra;
                // Each line is matched against every pattern. A pattern with an empty key takes the
                // name from group 1 and the value from group 2.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader((InputStream) this.argument, Encodings.DEFAULT))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // One line can add several metadata entries if more than one pattern
                        // matches it.
                        for (Map.Entry<Pattern, String> pattern : parser.getMetadataExtractionPatterns().entrySet()) {
                            Matcher matcher = pattern.getKey().matcher(line);
                            if (matcher.find()) {
                                if (pattern.getValue().isEmpty()) {
                                    metadata.add(matcher.group(1), matcher.group(2));
                                } else {
                                    metadata.add(pattern.getValue(), matcher.group(1));
                                }
                            }
                        }
                    }
                } catch (IOException ignored) {
                }
                return;
        }
    }
}
