/*
 * Reply handler for a scroll-capture start request. If the controller is open, the signal is not
 * cancelled and the reply is exactly Boolean.TRUE, it logs the session bounds and runs completion.
 * Otherwise it ends the session first.
 */
package app.platform;

import android.os.CancellationSignal;
import android.util.Log;
import android.view.ScrollCaptureSession;

import checks.ContentChecks;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScrollCaptureStartCallback implements Function1 {
    public final ScrollCaptureController controller;

    public final CancellationSignal cancellationSignal;

    public final int sessionId;

    public final ScrollCaptureSession session;

    public final Runnable completion;

    public ScrollCaptureStartCallback(ScrollCaptureController scrollCaptureController, CancellationSignal cancellationSignal, int sessionId, ScrollCaptureSession session, Runnable completion) {
        this.controller = scrollCaptureController;
        this.cancellationSignal = cancellationSignal;
        this.sessionId = sessionId;
        this.session = session;
        this.completion = completion;
    }

    @Override
    public final Object invoke(Object reply) {
        // A reply of false, null or any non-Boolean value counts as a refusal.
        if (!this.controller.closed && !this.cancellationSignal.isCanceled() && ContentChecks.areEqual(reply, Boolean.TRUE)) {
            Log.d("DepthlineScrollCapture", "Start " + this.sessionId + ": " + this.session.getScrollBounds());
            this.completion.run();
        } else {
            // completion is not run directly here. It is handed to endSession wrapped as a
            // Function0 (ActionSupplier kind 0).
            this.controller.endSession(this.sessionId, new ActionSupplier(this.completion, 0));
        }
        return Unit.INSTANCE;
    }
}
