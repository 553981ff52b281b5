package messaging;

import call.StateCall;
import result.StateResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's message routing. Calls go by channel name, both ways, and are
 * delivered directly on the calling thread: send from the Dart side to the platform handler,
 * invokeDart from the platform side to the Dart handler.
 */
public final class BinaryMessenger {
    private final Map<String, StateHandler> platformHandlers = new HashMap<>();

    private final Map<String, StateHandler> dartHandlers = new HashMap<>();

    public void setPlatformHandler(String channel, StateHandler handler) {
        if (handler == null) {
            this.platformHandlers.remove(channel);
        } else {
            this.platformHandlers.put(channel, handler);
        }
    }

    public void setDartHandler(String channel, StateHandler handler) {
        this.dartHandlers.put(channel, handler);
    }

    public void send(String channel, StateCall call, StateResult result) {
        answer(this.platformHandlers.get(channel), call, result);
    }

    public void invokeDart(String channel, StateCall call, StateResult result) {
        answer(this.dartHandlers.get(channel), call, result != null ? result : new StateResult() {
            public void success(Object value) {
            }

            public void fail(String code, String message, Object details) {
            }

            public void notImplemented() {
            }
        });
    }

    private static void answer(StateHandler handler, StateCall call, StateResult result) {
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.handle(call, result);
        }
    }
}
