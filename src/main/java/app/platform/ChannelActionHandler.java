/*
 * Routes channel calls by kind. Kind 0 checks a backup save request and opens the system
 * create-document picker. Other kinds switch the window's keep-screen-on flag. On a successful
 * save request the result is not answered here: it is parked in the BackupArchiveManager and
 * finished later by its onActivityResult. reply() unwraps a JSON key-event response and passes the
 * handled flag to the KeyEventResponseHandler reached through this handler's target.
 */
package app.platform;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import com.bad4iz.depthline.MainActivity;

import java.io.File;

import call.StateCall;
import checks.ContentChecks;
import messaging.KeyEventResponseHandler;
import messaging.MessageReply;
import messaging.StateHandler;
import result.StateResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Method handler chosen by kind. Kind 0 serves "save" on the backup archive channel. Any other
 * kind toggles keep-screen-on for the activity. reply() forwards a key event's "handled" flag.
 */
public final class ChannelActionHandler implements StateHandler, MessageReply {
    /**
     * Selects the branch in handle(). target must be a BackupArchiveManager for 0 and a
     * MainActivity otherwise, or the cast fails.
     */
    public final int kind;

    public final Object target;

    public ChannelActionHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void handle(StateCall stateCall, StateResult stateResult) {
        switch (this.kind) {
            case 0:
                BackupArchiveManager backupArchiveManager = (BackupArchiveManager) this.target;
                if (stateCall.method.equals("save")) {
                    Activity activity = backupArchiveManager.activity;
                    // Only one save may be pending. A second call is refused until
                    // pendingResult is cleared.
                    if (backupArchiveManager.pendingResult != null) {
                        stateResult.fail("busy", "Сохранение уже выполняется", null);
                        return;
                    }
                    try {
                        String sourcePath = (String) stateCall.argument("sourcePath");
                        if (sourcePath != null) {
                            // Canonical paths resolve symlinks and "..", so the prefix test
                            // compares real locations. getCanonicalFile can throw IOException,
                            // which the catch reports as save_failed.
                            File canonicalFile = new File(sourcePath).getCanonicalFile();
                            File dataDir = new File(activity.getApplicationInfo().dataDir).getCanonicalFile();
                            String path = canonicalFile.getPath();
                            // The archive must be the app's own backup file inside its data directory.
                            if (!path.startsWith(dataDir.getPath() + File.separator) || !canonicalFile.isFile() || !ContentChecks.areEqual(canonicalFile.getName(), "depthline-backup.zip")) {
                                throw new IllegalArgumentException("Архив должен находиться в хранилище приложения");
                            }
                            String fileName = (String) stateCall.argument("fileName");
                            if (fileName == null) {
                                fileName = "depthline-backup.zip";
                            }
                            // The suggested title may contain neither kind of slash and must end
                            // in .zip. For example, "backup.zip" passes, while "a/b.zip" and
                            // "backup.tar" are rejected.
                            if (fileName.indexOf('/') < 0 && fileName.indexOf('\\') < 0 && fileName.endsWith(".zip")) {
                                // The result is stored and left unanswered here. Saves stay busy
                                // until something clears pendingResult.
                                backupArchiveManager.pendingResult = stateResult;
                                backupArchiveManager.archiveFile = canonicalFile;
                                // CATEGORY_OPENABLE asks the picker for a location that can be
                                // opened as a stream, which onActivityResult needs for writing
                                // through the content resolver.
                                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("application/zip");
                                intent.putExtra(Intent.EXTRA_TITLE, fileName);
                                // Request code 45145 must match the check in
                                // BackupArchiveManager.onActivityResult.
                                activity.startActivityForResult(intent, 45145);
                                return;
                            }
                            throw new IllegalArgumentException("Некорректное имя архива");
                        }
                        throw new IllegalStateException("Нет пути архива");
                    } catch (Exception e) {
                        // Clears both fields, which may already be set if startActivityForResult
                        // threw, so a failed attempt does not leave saves marked busy.
                        backupArchiveManager.pendingResult = null;
                        backupArchiveManager.archiveFile = null;
                        stateResult.fail("save_failed", e.getMessage(), null);
                        return;
                    }
                } else {
                    stateResult.notImplemented();
                    return;
                }
            // Every path in case 0 returns, so control never falls through into this case.
            default:
                MainActivity mainActivity = (MainActivity) this.target;
                if (stateCall.method.equals("setEnabled")) {
                    Boolean enabled = (Boolean) stateCall.argument("enabled");
                    // A missing "enabled" counts as false.
                    if (enabled != null && enabled) {
                        mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    stateResult.success(null);
                    return;
                }
                stateResult.notImplemented();
                return;
        }
    }

    @Override
    public final void reply(Object message) {
        // On the reply path, target is another ChannelActionHandler whose own target is the
        // KeyEventResponseHandler.
        ChannelActionHandler channelActionHandler = (ChannelActionHandler) this.target;
        // Stays false when the message is null or lacks a boolean "handled". The response is still
        // delivered in either case.
        boolean handled = false;
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponseHandler) channelActionHandler.target).onFrameworkResponse(handled);
    }
}
