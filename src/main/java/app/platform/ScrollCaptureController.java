/*
 * Bridges Android scroll capture to a method channel: each callback sends a named command
 * ("search", "start", "image", "end") through sendRequest, and a callback object handles the
 * reply. sendRequest also arms a 2500 ms timeout on a main-thread handler and shares a
 * CompletionFlag with it, so finishOnce passes on only the first result. The sessionId and session
 * fields are set by onScrollCaptureStart and cleared by endSession, and image requests are sent
 * only while they match the caller's session. close detaches the callback and ends any open
 * session.
 */
package app.platform;

import android.graphics.Rect;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.view.ScrollCaptureCallback;
import android.view.ScrollCaptureSession;
import android.view.View;

import channel.ScrollChannel;
import checks.CompletionFlag;
import collection.MapUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import tuple.StateEntry;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class ScrollCaptureController implements ScrollCaptureCallback, AutoCloseable {
    public final View view;
    public final ScrollChannel channel;
    public final Handler handler;
    public Integer sessionId;
    public ScrollCaptureSession session;
    public int sessionCounter;
    public boolean closed;

    public ScrollCaptureController(View view, ScrollChannel scrollChannel) {
        this.view = view;
        this.channel = scrollChannel;
        // Bound to the main looper, so the timeout tasks posted in sendRequest run on the main
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
        // Registering in the constructor means capture callbacks can arrive as soon as the object
        // exists.
        view.setScrollCaptureCallback(this);
        ScrollCaptureCompat.includeInScrollCapture(view);
    }

    public final void onScrollCaptureSearch(CancellationSignal cancellationSignal, Consumer<Rect> consumer) {
        sendRequest("search", null, new ScrollCaptureResultCallback(this, cancellationSignal, consumer));
    }

    public final void onScrollCaptureStart(ScrollCaptureSession session, CancellationSignal cancellationSignal, Runnable runnable) {
        // Each start gets a fresh id from the counter, for example 1 for the first session and 2
        // for the next, and the same id goes to the channel and to the start callback.
        int id = this.sessionCounter + 1;
        this.sessionCounter = id;
        this.sessionId = id;
        this.session = session;
        sendRequest("start", Collections.singletonMap("id", id), new ScrollCaptureStartCallback(this, cancellationSignal, id, session, runnable));
    }

    public final void onScrollCaptureImageRequest(ScrollCaptureSession scrollCaptureSession, CancellationSignal cancellationSignal, Rect rect, Consumer<Rect> consumer) {
        Integer sessionId = this.sessionId;
        // The request is sent only if the controller is open, a session is active, the session
        // object is the one stored at start and the signal is not cancelled.
        if (!this.closed && sessionId != null && this.session == scrollCaptureSession && !cancellationSignal.isCanceled()) {
            StateEntry[] entries = new StateEntry[2];
            entries[0] = new StateEntry("id", sessionId);
            // The area is sent as four integers in the order left, top, right, bottom.
            List<Integer> area = Arrays.asList(rect.left, rect.top, rect.right, rect.bottom);
            entries[1] = new StateEntry("area", area);
            sendRequest("image", MapUtils.mapOf(entries), new ScrollCaptureTileCallback(this, cancellationSignal, sessionId, scrollCaptureSession, consumer, rect));
            return;
        }
        // In every rejected case the consumer is still answered, here at once with an empty Rect.
        consumer.accept(new Rect());
    }

    public final void onScrollCaptureEnd(Runnable runnable) {
        Integer sessionId = this.sessionId;
        // With no active session there is nothing to end on the channel, so the runnable runs
        // immediately.
        if (sessionId == null) {
            runnable.run();
        } else {
            endSession(sessionId.intValue(), new ActionSupplier(runnable, 1));
        }
    }

    @Override
    public final void close() {
        // The flag makes close idempotent, so a second call does nothing.
        if (!this.closed) {
            this.closed = true;
            ScrollCaptureCompat.clearScrollCaptureCallback(this.view);
            ScrollCaptureCompat.enableAutoScrollCapture(this.view);
            Integer sessionId = this.sessionId;
            if (sessionId != null) {
                // Ends a session still open at close time; no runnable from the platform is
                // waiting here.
                endSession(sessionId.intValue(), new ConstantSupplier(0));
            }
        }
    }

    public final void endSession(int sessionId, Function0 callback) {
        // State is cleared before the request goes out, so image requests arriving after this
        // point fail the session check and get an empty Rect.
        this.sessionId = null;
        this.session = null;
        sendRequest("end", Collections.singletonMap("id", sessionId), new ScrollCaptureEndCallback(sessionId, callback));
    }

    public final void sendRequest(String command, Map arguments, Function1 callback) {
        CompletionFlag completion = new CompletionFlag();
        // Runs if no reply arrives within 2500 ms; removed once a reply is handled.
        DispatchRunnable timeoutTask = new DispatchRunnable(completion, command, callback, 1);
        this.handler.postDelayed(timeoutTask, 2500L);
        // The reply handler gets the same flag and timeout task, so a reply and the timeout cannot
        // both deliver a result.
        ScrollCaptureRequestResult requestResult = new ScrollCaptureRequestResult(completion, this, timeoutTask, callback, command);
        this.channel.invokeMethod(command, arguments, requestResult);
    }

    /**
     * Returns an empty Rect unless the value is a List of exactly four Numbers; for example [1.7,
     * 2, 10, 20] gives Rect(1, 2, 10, 20), because intValue truncates.
     */
    public static Rect toRect(Object value) {
        List<Number> list = (List) (value instanceof List ? value : null);
        if (list == null) {
            return new Rect();
        }
        if (list.size() == 4) {
            for (Object next : list) {
                if (!(next instanceof Number)) {
                    return new Rect();
                }
            }
            Number left = list.get(0);
            Number top = list.get(1);
            Number right = list.get(2);
            Number bottom = list.get(3);
            return new Rect(left.intValue(), top.intValue(), right.intValue(), bottom.intValue());
        }
        return new Rect();
    }

    // Delivers the result only once and cancels the pending timeout.
    public static void finishOnce(CompletionFlag completion, ScrollCaptureController scrollCaptureController, DispatchRunnable timeoutTask, Function1 resultCallback, Object value) {
        // The first caller sets the flag; later calls for the same request, whether reply or
        // timeout, do nothing.
        if (!completion.completed) {
            completion.completed = true;
            scrollCaptureController.handler.removeCallbacks(timeoutTask);
            resultCallback.invoke(value);
        }
    }
}
