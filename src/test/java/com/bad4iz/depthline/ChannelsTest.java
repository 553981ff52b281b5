/*
 * Calls the keep-screen-on, update and statistics channels through the activity's messenger, as
 * Dart does. Each test checks both the Reply and the side effect: the window flag, the stored
 * files or the started browser Intent. The stub messenger answers on the calling thread, so
 * replies are complete when send returns and no looper idling is needed.
 */
package com.bad4iz.depthline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

/**
 * The keep-screen-on, update and statistics channels, called as the Dart side calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private Reply send(String channel, String method, Map<String, ?> arguments) {
        return Reply.send(activity, channel, method, arguments);
    }

    private boolean keepsScreenOn() {
        // Reads FLAG_KEEP_SCREEN_ON from the window's current layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void keepScreenOnFollowsEnabled() {
        assertEquals("success", send("depthline/keep_screen_on", "setEnabled", Map.of("enabled", true)).kind);
        assertTrue(keepsScreenOn());
        send("depthline/keep_screen_on", "setEnabled", Map.of("enabled", false));
        assertFalse(keepsScreenOn());
        send("depthline/keep_screen_on", "setEnabled", Map.of("enabled", true));
        // Null arguments count as not enabled, so the flag is cleared again.
        send("depthline/keep_screen_on", "setEnabled", null);
        assertFalse(keepsScreenOn());
        // An unknown method is answered with notImplemented, not an error.
        assertEquals("notImplemented", send("depthline/keep_screen_on", "toggle", null).kind);
    }

    @Test
    public void updateStateAndInfo() {
        Reply empty = send("depthline/update", "read", null);
        assertEquals("success", empty.kind);
        // Before any write, read succeeds with null rather than failing.
        assertNull(empty.value);
        assertEquals("success", send("depthline/update", "write", Map.of("json", "{\"seen\":42}")).kind);
        assertEquals("{\"seen\":42}", send("depthline/update", "read", null).value);
        // 32769 characters, one past 32 KiB, are refused with update_unavailable.
        assertEquals("update_unavailable", send("depthline/update", "write", Map.of("json", "x".repeat(32769))).code);

        Map info = (Map) send("depthline/update", "info", null).value;
        assertEquals("com.bad4iz.depthline", info.get("package_id"));
        assertEquals("1.0.0", info.get("version_name"));
        // version_code comes back as a long, so the expected value is 1L.
        assertEquals(1L, info.get("version_code"));
    }

    @Test
    public void updateOpensOnlyReleasePages() {
        // An https link on the expected host opens, and the fragment is kept.
        assertEquals("success", send("depthline/update", "open", Map.of("url", "https://releases.example/versions/#build-42")).kind);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view Intent is limited to browsable handlers.
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://releases.example/versions/#build-42", view.getDataString());

        // Both http and a different host are refused, and neither starts an activity.
        assertEquals("update_unavailable", send("depthline/update", "open", Map.of("url", "http://releases.example/versions/")).code);
        assertEquals("update_unavailable", send("depthline/update", "open", Map.of("url", "https://other.example/versions/")).code);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void statisticsStateFollowsDisableAndEnable() throws Exception {
        Map info = (Map) send("depthline/statistics", "info", null).value;
        // A fresh Robolectric install has equal install and update times, so MainActivity reports
        // installed.
        assertEquals("installed", info.get("installation_state"));
        // Only the 64-character length of revision is checked.
        assertEquals(64, ((String) info.get("revision")).length());

        send("depthline/statistics", "write", Map.of("json", "{\"dives\":1}"));
        assertEquals("{\"dives\":1}", send("depthline/statistics", "read", null).value);

        assertEquals("success", send("depthline/statistics", "disable", null).kind);
        File marker = new File(activity.getFilesDir(), "statistics.disabled");
        // disable creates the marker file in the files directory.
        assertTrue(marker.exists());
        send("depthline/statistics", "write", Map.of("json", "{\"dives\":2}"));
        JSONObject disabled = new JSONObject((String) send("depthline/statistics", "read", null).value);
        assertEquals(2, disabled.getInt("dives"));
        // Writes still land while disabled, and read adds "enabled": false to the stored object.
        assertFalse(disabled.getBoolean("enabled"));

        assertEquals("success", send("depthline/statistics", "enable", null).kind);
        // enable deletes the marker, and read then shows enabled true.
        assertFalse(marker.exists());
        assertTrue(new JSONObject((String) send("depthline/statistics", "read", null).value).getBoolean("enabled"));
        assertEquals("notImplemented", send("depthline/statistics", "reset", null).kind);
    }
}
