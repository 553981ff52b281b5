/*
 * Reply handler for a scroll-capture end request. It logs the session id and then runs onEnd
 * without looking at the reply, so the end action runs whatever the other side answered.
 */
package app.platform;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ScrollCaptureEndCallback implements Function1 {
    public final int sessionId;

    public final Function0 onEnd;

    public ScrollCaptureEndCallback(int sessionId, Function0 onEnd) {
        this.sessionId = sessionId;
        this.onEnd = onEnd;
    }

    @Override
    public final Object invoke(Object reply) {
        Log.d("DepthlineScrollCapture", "End " + this.sessionId);
        this.onEnd.invoke();
        return Unit.INSTANCE;
    }
}
