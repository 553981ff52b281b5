/*
 * Exercises the scroll capture controller's callbacks in the order the system calls them, with a
 * fake Dart handler on the scroll capture channel. The handler records each request as "method
 * arguments" and answers at once from answers, so most callbacks finish synchronously. A method
 * with no answer is settled only by the 2500 ms timeout on the main looper. Session ids count up
 * from 1 with each start, and an end request follows a refused start or the activity's
 * destruction.
 */
package com.bad4iz.depthline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.CancellationSignal;
import android.os.Looper;
import android.view.ScrollCaptureSession;
import android.view.Surface;

import app.platform.ScrollCaptureController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scroll capture on the drawing surface, with the Dart side answering each request from answers.
 * A method missing from answers gets no answer at all.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollCaptureTest {
    private final Map<String, Object> answers = new HashMap<>();
    private final List<Object> requests = new ArrayList<>();
    private final List<Rect> areas = new ArrayList<>();
    private ActivityController<MainActivity> launched;
    private ScrollCaptureController controller;
    private ScrollCaptureSession session;
    private int started;

    @Before
    public void launch() {
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        // Installed after launch; the controller's channel sends through this same messenger.
        launched.get().messenger.setDartHandler("depthline/scroll_capture", (call, result) -> {
            requests.add(call.method + " " + call.arguments);
            if (answers.containsKey(call.method)) {
                result.success(answers.get(call.method));
            }
        });
        // Present only on API 31 or later, which these tests need.
        controller = launched.get().scrollCaptureController;
        session = new ScrollCaptureSession(new Surface(new SurfaceTexture(0)), new Rect(0, 0, 100, 200), new Point());
        // end is answered with null, so closing a session does not wait for the timeout.
        answers.put("end", null);
    }

    private void start(Object answer) {
        answers.put("start", answer);
        // started counts calls of the ready callback, which true and false answers both trigger.
        controller.onScrollCaptureStart(session, new CancellationSignal(), () -> started++);
    }

    @Test
    public void searchHandsTheAnsweredArea() {
        answers.put("search", List.of(0, 10.7, 100, 200));
        controller.onScrollCaptureSearch(new CancellationSignal(), areas::add);
        // 10.7 is dropped to 10, as in PlatformRulesTest.
        assertEquals(List.of(new Rect(0, 10, 100, 200)), areas);
    }

    @Test
    public void unansweredSearchTimesOutEmpty() {
        controller.onScrollCaptureSearch(new CancellationSignal(), areas::add);
        // At 2499 ms nothing has arrived. The next millisecond reaches 2500 ms, when the timeout
        // delivers an empty Rect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2499));
        assertTrue(areas.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of(new Rect()), areas);
    }

    @Test
    public void startRunsOnTrueAndEndsOnFalse() {
        start(true);
        assertEquals(1, started);
        assertEquals(Integer.valueOf(1), controller.sessionId);

        start(false);
        assertEquals(2, started);
        // The refused second start still sends end, carrying its own id 2.
        assertEquals(List.of("start {id=1}", "start {id=2}", "end {id=2}"), requests);
        // sessionId is cleared once end has been sent.
        assertNull(controller.sessionId);
    }

    @Test
    public void imageDeliversTheAnsweredArea() {
        start(true);
        // A 2 by 1 area at 4 RGBA bytes per pixel needs 8 bytes.
        answers.put("image", Map.of("area", List.of(0, 0, 2, 1), "rgba", new byte[8]));
        controller.onScrollCaptureImageRequest(session, new CancellationSignal(), new Rect(0, 0, 2, 1), areas::add);
        assertEquals(List.of(new Rect(0, 0, 2, 1)), areas);
        // Entry 0 is the start. The image request carries the session id and the requested area as
        // a list.
        assertEquals("image {id=1, area=[0, 0, 2, 1]}", requests.get(1));
    }

    @Test
    public void closingTheActivityEndsTheActiveSession() {
        start(true);
        // destroy reaches MainActivity.onDestroy, which closes the controller and sends end for
        // the open session.
        launched.pause().stop().destroy();
        assertEquals("end {id=1}", requests.get(requests.size() - 1));
        assertNull(controller.sessionId);
    }
}
