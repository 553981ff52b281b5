/*
 * Adapts one channel reply to the scroll capture controller's completion callback. Not-implemented
 * and failure both reach finishOnce with null, the same as a null success, so the callback sees
 * only a value or null. Only a failure leaves a trace: a warning in the log that names the
 * operation, the error code and the message.
 */
package app.platform;

import android.util.Log;

import checks.CompletionFlag;
import kotlin.jvm.functions.Function1;
import result.StateResult;

/**
 * Routes every outcome of one channel request, whether value, empty or failure, through finishOnce
 * with the shared flag, so the callback runs at most once even if the timeout also fires.
 */
public final class ScrollCaptureRequestResult implements StateResult {
    /**
     * The same kind of flag the timeout task marks (see PlatformRulesTest.timeoutActsOnce).
     * Whichever side finds it unset first delivers the result.
     */
    public final CompletionFlag completion;
    public final ScrollCaptureController controller;
    public final DispatchRunnable timeoutTask;
    public final Function1 callback;
    /**
     * Read only by the failure log line, for example "search failed: code message".
     */
    public final String operation;

    public ScrollCaptureRequestResult(CompletionFlag completion, ScrollCaptureController controller, DispatchRunnable timeoutTask, Function1 callback, String operation) {
        this.completion = completion;
        this.controller = controller;
        this.timeoutTask = timeoutTask;
        this.callback = callback;
        this.operation = operation;
    }

    @Override
    public final void notImplemented() {
        ScrollCaptureController.finishOnce(this.completion, this.controller, this.timeoutTask, this.callback, null);
    }

    @Override
    public final void success(Object value) {
        ScrollCaptureController.finishOnce(this.completion, this.controller, this.timeoutTask, this.callback, value);
    }

    @Override
    public final void fail(String code, String message, Object details) {
        // The details object is dropped; only code and message reach the log.
        Log.w("DepthlineScrollCapture", this.operation + " failed: " + code + " " + message);
        ScrollCaptureController.finishOnce(this.completion, this.controller, this.timeoutTask, this.callback, null);
    }
}
