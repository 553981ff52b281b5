package app.platform;

import android.util.Log;

import callback.ResultCallback;
import checks.CompletionFlag;
import messaging.ResultListener;

/**
 * Routes every outcome of one channel request, whether value, empty or failure, through finishOnce
 * with the shared flag, so the callback runs at most once even if the timeout also fires.
 */
public final class ScrollCaptureResultCallback2 implements ResultListener {
    public final CompletionFlag completion;
    public final ScrollCaptureController controller;
    public final TimeoutTask timeoutTask;
    public final ResultCallback callback;
    public final String operation;

    public ScrollCaptureResultCallback2(CompletionFlag completion, ScrollCaptureController controller, TimeoutTask timeoutTask, ResultCallback callback, String str) {
        this.completion = completion;
        this.controller = controller;
        this.timeoutTask = timeoutTask;
        this.callback = callback;
        this.operation = str;
    }

    @Override
    public final void finishEmpty() {
        ScrollCaptureController.finishOnce(this.completion, this.controller, this.timeoutTask, this.callback, null);
    }

    @Override
    public final void finishWith(Object obj) {
        ScrollCaptureController.finishOnce(this.completion, this.controller, this.timeoutTask, this.callback, obj);
    }

    @Override
    public final void fail(String code, String str, Object details) {
        Log.w("DepthlineScrollCapture", this.operation + " failed: " + code + " " + str);
        ScrollCaptureController.finishOnce(this.completion, this.controller, this.timeoutTask, this.callback, null);
    }
}
