/*
 * The host activity wires each named channel to its platform handler when the engine is
 * configured, and passes lifecycle events to the two objects that hold state. Handlers keep their
 * storage as files in the app's files directory, and update and statistics each use an AtomicFile.
 * onActivityResult hands picker results to the backup manager. onDestroy closes that manager and
 * the scroll capture controller, which exists only from API 31.
 */
package com.bad4iz.depthline;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AtomicFile;

import app.platform.BackupArchiveManager;
import app.platform.ChannelActionHandler;
import app.platform.ScrollCaptureController;
import app.platform.StatisticsStateHandler;
import app.platform.UpdateMethodHandler;

import channel.ScrollChannel;
import messaging.BinaryMessenger;
import messaging.FlutterActivity;

import java.io.File;

/**
 * The Flutter host activity. It registers the platform side of each channel the Dart side calls.
 */
public class MainActivity extends FlutterActivity {
    /**
     * Set first in configureFlutterEngine, so onActivityResult and onDestroy use it without a null
     * check. The tests reach its executor and pendingResult through this field.
     */
    public BackupArchiveManager backupArchiveManager;

    /**
     * Stays null below API 31, which is why onDestroy checks it.
     */
    public ScrollCaptureController scrollCaptureController;

    @Override
    public void configureFlutterEngine(BinaryMessenger messenger) {
        this.backupArchiveManager = new BackupArchiveManager(this, messenger);
        // PlatformRulesTest builds the same class with 0 to unpack key-event replies, so the
        // number chooses what an instance does.
        new ScrollChannel(messenger, "depthline/keep_screen_on").setMethodCallHandler(new ChannelActionHandler(this, 1));
        // Writes go through AtomicFile, so a failed write leaves the previous text in place.
        new ScrollChannel(messenger, "depthline/update").setMethodCallHandler(new UpdateMethodHandler(this, new AtomicFile(new File(getFilesDir(), "update_state.json"))));
        PackageInfo packageInfo;
        try {
            // Flags 0 asks only for the basic fields, which already include the install and update
            // times used below.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the running app's own package is not expected to fail; if it does,
            // creation stops here.
            throw new IllegalStateException(e);
        }
        // The first install has never been updated, so both times are the same.
        String installationState = packageInfo.firstInstallTime == packageInfo.lastUpdateTime ? "installed" : "updated";
        // disable creates the statistics.disabled marker (see ChannelsTest). packageInfo and
        // installationState feed the info reply, for example installation_state "installed" on a
        // fresh install.
        new ScrollChannel(messenger, "depthline/statistics").setMethodCallHandler(new StatisticsStateHandler(new File(getFilesDir(), "statistics.disabled"), new AtomicFile(new File(getFilesDir(), "statistics.json")), this, packageInfo, installationState));
        // Scroll capture exists from API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Built on the drawing surface view, with its own channel for sending requests to the
            // Dart side.
            this.scrollCaptureController = new ScrollCaptureController(this.flutterView, new ScrollChannel(messenger, "depthline/scroll_capture"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result; BackupArchiveTest shows the save picker using request code 45145.
        this.backupArchiveManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy. ScrollCaptureTest shows that closing the controller sends
        // an end call for an active session.
        this.backupArchiveManager.close();
        if (this.scrollCaptureController != null) {
            this.scrollCaptureController.close();
        }
        super.onDestroy();
    }
}
