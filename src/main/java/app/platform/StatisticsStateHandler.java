/*
 * Answers channel calls about a statistics state kept in an AtomicFile, where the presence of
 * stateFile acts as a marker that selects a converted storage form. "info" reports package
 * metadata; "write" stores JSON and "read" returns it, both passing it through convertState(…,
 * false) while the marker exists. "enable" rewrites the stored content with convertState(…, true)
 * and then deletes the marker, and "disable" creates the marker. Every write is checked by reading
 * it back, and any exception becomes a single "statistics_unavailable" failure.
 */
package app.platform;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.AtomicFile;

import com.bad4iz.depthline.MainActivity;

import call.StateCall;
import checks.ContentChecks;
import collection.MapUtils;
import messaging.StateHandler;
import result.StateResult;
import shared.CommonUtils;
import text.Encodings;
import tuple.StateEntry;

import java.io.File;
import java.io.FileOutputStream;

public final class StatisticsStateHandler implements StateHandler {
    public final File stateFile;
    public final AtomicFile atomicStateFile;
    public final Activity activity;
    public final PackageInfo packageInfo;
    public final String installationState;

    public StatisticsStateHandler(File stateFile, AtomicFile atomicStateFile, MainActivity activity, PackageInfo packageInfo, String installationState) {
        this.stateFile = stateFile;
        this.atomicStateFile = atomicStateFile;
        this.activity = activity;
        this.packageInfo = packageInfo;
        this.installationState = installationState;
    }

    @Override
    public final void handle(StateCall stateCall, StateResult result) {
        Long versionCode;
        try {
            switch (stateCall.method) {
                case "info":
                    StateEntry[] entries = new StateEntry[5];
                    entries[0] = new StateEntry("package_id", activity.getPackageName());
                    String versionName = packageInfo.versionName;
                    if (versionName == null) versionName = "unknown";
                    entries[1] = new StateEntry("version_name", versionName);
                    // getLongVersionCode needs API 28; older devices fall back to the int
                    // versionCode widened to long.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        versionCode = packageInfo.getLongVersionCode();
                    } else {
                        versionCode = (long) packageInfo.versionCode;
                    }
                    entries[2] = new StateEntry("version_code", versionCode);
                    entries[3] = new StateEntry("installation_state", installationState);
                    entries[4] = new StateEntry("revision", "08c1eb8be0df1143495d18233bebba0b0aeb9251ae14fb47c161027f8b7d7b51");
                    result.success(MapUtils.mapOf(entries));
                    break;
                case "write":
                    String json = (String) stateCall.argument("json");
                    if (json == null) throw new IllegalStateException("Missing state");
                    // While the marker exists, JSON is converted before storage, matching the
                    // conversion that "read" applies.
                    if (stateFile.exists()) json = CommonUtils.convertState(json, false);

                    // The limit of 524288 characters is checked after conversion; a longer value
                    // throws and is reported as the generic failure.
                    if (json.length() > 524288) throw new IllegalArgumentException("Failed requirement.");

                    // AtomicFile writes to a side file and commits only on finishWrite; failWrite
                    // discards it, so earlier content survives a failed write.
                    FileOutputStream writeStream = atomicStateFile.startWrite();
                    try {
                        byte[] bytes = json.getBytes(Encodings.DEFAULT);

                        writeStream.write(bytes);
                        atomicStateFile.finishWrite(writeStream);
                    } catch(Exception ex) {
                        atomicStateFile.failWrite(writeStream);
                        throw ex;
                    }

                    // Reading back and comparing detects a write that did not store exactly the
                    // expected text.
                    if (!ContentChecks.areEqual(CommonUtils.readState(atomicStateFile, stateFile), json)) throw new IllegalStateException("Check failed.");
                    result.success(null);
                    break;
                case "read":
                    String stored = CommonUtils.readState(atomicStateFile, stateFile);
                    // Returned content is converted only while the marker exists, mirroring
                    // "write".
                    result.success(stateFile.exists() ? CommonUtils.convertState(stored, false) : stored);
                    break;
                case "enable":
                    if (stateFile.exists()) {
                        // The stored content is converted with the true flag before the marker is
                        // removed.
                        String enabledJson = CommonUtils.convertState(CommonUtils.readState(atomicStateFile, stateFile), true);
                        FileOutputStream enableStream = atomicStateFile.startWrite();
                        try {
                            byte[] bytes = enabledJson.getBytes(Encodings.DEFAULT);

                            enableStream.write(bytes);
                            atomicStateFile.finishWrite(enableStream);
                        } catch(Exception ex) {
                            atomicStateFile.failWrite(enableStream);
                            throw ex;
                        }

                        if (!ContentChecks.areEqual(CommonUtils.readState(atomicStateFile, stateFile), enabledJson)) throw new IllegalStateException("Check failed.");
                        // The marker is deleted only after the rewrite is verified, so a failure
                        // earlier leaves it in place.
                        if (!stateFile.delete()) throw new IllegalStateException("Check failed.");
                    }
                    result.success(null);
                    break;
                case "disable":
                    if (!stateFile.exists()) {
                        try {
                            if (!stateFile.createNewFile()) {
                                // createNewFile returning false is accepted only if the file now
                                // exists; otherwise this throws, and the catch below tries a
                                // rename instead.
                                if (!stateFile.exists()) throw new IllegalStateException("Check failed.");
                            }
                        } catch(Exception e) {
                            // As a fallback, the atomic file's base file is renamed to the marker
                            // path; if that is not possible, the call fails.
                            if (!(atomicStateFile.getBaseFile().exists() && atomicStateFile.getBaseFile().renameTo(stateFile))) throw new IllegalStateException("Check failed.");
                        }
                    }
                    result.success(null);
                    break;
                default:
                    result.notImplemented();
                    break;
            }
        } catch (Exception exception) {
            // All errors, including failed checks and I/O, reach the caller as this one code with
            // no detail.
            result.fail("statistics_unavailable", "Statistics state unavailable", null);
        }
    }
}
