/*
 * Reply handler for the scroll-capture search step: it turns the reply into the scrollable area
 * and passes that to the platform's consumer.
 */
package app.platform;

import android.graphics.Rect;
import android.os.CancellationSignal;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.function.Consumer;

public final class ScrollCaptureResultCallback implements Function1 {
    public final ScrollCaptureController controller;

    public final CancellationSignal cancellationSignal;

    public final Consumer consumer;

    public ScrollCaptureResultCallback(ScrollCaptureController scrollCaptureController, CancellationSignal cancellationSignal, Consumer consumer) {
        this.controller = scrollCaptureController;
        this.cancellationSignal = cancellationSignal;
        this.consumer = consumer;
    }

    @Override
    public final Object invoke(Object reply) {
        Rect rect;
        // After the controller closes or the request is cancelled, the reply is ignored and an
        // empty Rect is passed on. The consumer is still called, so the request gets an answer
        // either way.
        if (!this.controller.closed && !this.cancellationSignal.isCanceled()) {
            rect = ScrollCaptureController.toRect(reply);
        } else {
            rect = new Rect();
        }
        Log.d("DepthlineScrollCapture", "Search: " + rect);
        this.consumer.accept(rect);
        return Unit.INSTANCE;
    }
}
