/*
 * Answers the update channel, using an AtomicFile for a small JSON state and the activity for
 * package details and opening links. "write" replaces the file atomically. "read" returns its
 * text, or null when none exists. "open" launches a view intent for a narrow set of https release
 * links. "info" reports the package id, version, SDK level and SHA-256 digests of the signing
 * certificates. Every failed check throws, and the one outer catch turns it into the same generic
 * error, so the caller cannot tell which rule failed.
 */
package app.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.util.AtomicFile;

import com.bad4iz.depthline.MainActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.regex.Pattern;

import call.StateCall;
import checks.ContentChecks;
import collection.MapUtils;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import messaging.StateHandler;
import result.StateResult;
import text.Encodings;
import tuple.StateEntry;

/**
 * Platform side of the update channel, which handles "info", "read", "write" and "open". Unknown
 * names end in stateResult.notImplemented(). Any exception, including a failed requirement, is reported as a
 * single "update_unavailable" error.
 */
public final class UpdateMethodHandler implements StateHandler {
    /**
     * Supplies the package manager, package name and startActivity used by "info" and "open".
     */
    public final Activity activity;

    /**
     * Holds the saved state. startWrite and finishWrite swap in a complete file, so a read never
     * sees a half-written one.
     */
    public final AtomicFile stateFile;

    public UpdateMethodHandler(MainActivity mainActivity, AtomicFile stateFile) {
        this.activity = mainActivity;
        this.stateFile = stateFile;
    }

    @Override
    public final void handle(StateCall stateCall, StateResult stateResult) {
        try {
            String method = stateCall.method;
            int hashCode = method.hashCode();
            // The hash tests are only a fast path. Every branch re-checks the name with equals, so
            // a colliding name still ends in stateResult.notImplemented().
            if (hashCode != 3237038) {
                if (hashCode != 3417674) {
                    if (hashCode == 113399775) {
                        if (!method.equals("write")) {
                            stateResult.notImplemented();
                            return;
                        }
                        String json = (String) stateCall.argument("json");
                        if (json == null) {
                            throw new IllegalStateException("Missing state");
                        } else if (json.length() > 32768) {
                            throw new IllegalArgumentException("Failed requirement.");
                        } else {
                            FileOutputStream fileOutputStream = stateFile.startWrite();
                            try {
                                // Uses Encodings.DEFAULT, the same charset "read" decodes with, so
                                // the text round-trips.
                                byte[] bytes = json.getBytes(Encodings.DEFAULT);
                                fileOutputStream.write(bytes);
                                stateFile.finishWrite(fileOutputStream);
                            } catch (Exception e) {
                                // failWrite discards the partial new file and keeps the previous
                                // state. The exception then goes on to the outer catch.
                                stateFile.failWrite(fileOutputStream);
                                throw e;
                            }
                            stateResult.success(null);
                            return;
                        }
                    } else if (hashCode != 3496342) {
                        stateResult.notImplemented();
                        return;
                    } else if (!method.equals("read")) {
                        stateResult.notImplemented();
                        return;
                    } else {
                        String readResult;
                        try {
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stateFile.openRead(), Encodings.DEFAULT), 8192);
                            String readText;
                            try {
                                // The whole file is read before the size check, so an oversized
                                // file is loaded in full and then rejected as update_unavailable.
                                readText = TextStreamsKt.readText(bufferedReader);
                                if (readText.length() > 32768) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                            } catch (Throwable th) {
                                // closeFinally closes the reader and attaches any close error to
                                // th as suppressed, then th is rethrown.
                                CloseableKt.closeFinally(bufferedReader, th);
                                throw th;
                            }
                            // Closed explicitly on success, since the catch above closes the
                            // reader only on failure.
                            bufferedReader.close();
                            readResult = readText;
                        } catch (FileNotFoundException unused) {
                            // No state has been written yet.
                            readResult = null;
                        }
                        stateResult.success(readResult);
                        return;
                    }
                } else if (!method.equals("open")) {
                    stateResult.notImplemented();
                    return;
                } else {
                    String url = (String) stateCall.argument("url");
                    if (url == null) {
                        throw new IllegalStateException("Missing URL");
                    } else if (url.length() > 512) {
                        throw new IllegalArgumentException("Failed requirement.");
                    } else {
                        Uri uri = Uri.parse(url);
                        // The URL must be https on the fixed host with no query. The encoded path
                        // must equal the decoded one, which rules out any percent-escape in the
                        // path.
                        if (!ContentChecks.areEqual(uri.getScheme(), "https") || !ContentChecks.areEqual(uri.getAuthority(), "releases.example") || uri.getQuery() != null || !ContentChecks.areEqual(uri.getEncodedPath(), uri.getPath())) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // Only the versions page (optionally with a build anchor) or a release APK may be opened.
                        boolean allowed = true;
                        // First allowed case: the path is exactly "/versions/" and the fragment is
                        // absent or like "build-42". matches() needs the whole fragment to fit, so
                        // "build-42x" fails.
                        if (ContentChecks.areEqual(uri.getPath(), "/versions/") && (uri.getFragment() == null || Pattern.compile("build-[0-9]+").matcher(uri.getFragment()).matches())) {
                            allowed = true;
                        } else if (uri.getFragment() == null) {
                            Pattern releasePattern = Pattern.compile("/_releases/[a-f0-9]{40}/downloads/Depthline-[0-9A-Za-z.+-]+-build[0-9]+\\.apk");
                            String path = uri.getPath();
                            if (!releasePattern.matcher(path != null ? path : "").matches()) {
                                allowed = false;
                            }
                        } else {
                            allowed = false;
                        }
                        if (allowed) {
                            // CATEGORY_BROWSABLE limits the view intent to activities that accept
                            // links from a browser.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE));
                            stateResult.success(null);
                            return;
                        }
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                }
            } else if (!method.equals("info")) {
                stateResult.notImplemented();
                return;
            } else {
                int sdkInt = Build.VERSION.SDK_INT;
                // From API 28 (P), signing details come from signingInfo. Older levels fill the
                // signatures array instead.
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), sdkInt >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES);
                // Only the current APK signers are taken. A missing signingInfo leaves null, which
                // becomes an empty list below.
                Signature[] apkContentsSigners = sdkInt >= Build.VERSION_CODES.P ? packageInfo.signingInfo != null ? packageInfo.signingInfo.getApkContentsSigners() : null : packageInfo.signatures;
                StateEntry[] entries = new StateEntry[5];
                entries[0] = new StateEntry("package_id", activity.getPackageName());
                String versionName = packageInfo.versionName;
                entries[1] = new StateEntry("version_name", versionName != null ? versionName : "unknown");
                // Both branches of the conditional are promoted to long, so version_code is always
                // boxed as a Long.
                entries[2] = new StateEntry("version_code", sdkInt >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
                entries[3] = new StateEntry("android_sdk", sdkInt);
                if (apkContentsSigners == null) {
                    apkContentsSigners = new Signature[0];
                }
                ArrayList certificates = new ArrayList(apkContentsSigners.length);
                for (Signature signature : apkContentsSigners) {
                    // Each certificate's bytes are hashed with SHA-256 and written as 64 lowercase
                    // hex characters. b & 255 maps each signed byte into 0–255 so it prints as two
                    // digits.
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                    StringBuilder sb = new StringBuilder();
                    for (byte b : digest) {
                        sb.append(String.format("%02x", b & 255));
                    }
                    certificates.add(sb.toString());
                }
                entries[4] = new StateEntry("signing_certificates", certificates);
                stateResult.success(MapUtils.mapOf(entries));
                return;
            }
        } catch (Exception unused) {
            stateResult.fail("update_unavailable", "Update action unavailable", null);
        }
    }
}
