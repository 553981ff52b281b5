package app.platform;

import android.util.Log;

public final class ScrollCaptureEndCallback implements p1.l_2 {
    public final int sessionId;

    public final p1.a_2 onEnd;

    public ScrollCaptureEndCallback(int i, p1.a_2 onEnd) {
        this.sessionId = i;
        this.onEnd = onEnd;
    }

    @Override
    public final Object f(Object obj) {
        // Runs onEnd whatever the argument, after logging the session id.
        Log.d("DepthlineScrollCapture", "End " + this.sessionId);
        this.onEnd.a();
        return f1.h_2.a;
    }
}
