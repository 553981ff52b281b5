package channel;

import call.StateCall;
import messaging.BinaryMessenger;
import messaging.StateHandler;
import result.StateResult;

/**
 * Stand-in for Flutter's method channel: one name on the messenger.
 */
public final class ScrollChannel {
    public final BinaryMessenger messenger;

    public final String name;

    public ScrollChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(StateHandler handler) {
        this.messenger.setPlatformHandler(this.name, handler);
    }

    /**
     * Unlike Flutter's MethodChannel, this stub passes arguments on as plain objects and never
     * encodes them with a codec.
     */
    public void invokeMethod(String method, Object arguments, StateResult result) {
        this.messenger.invokeDart(this.name, new StateCall(method, arguments), result);
    }
}
