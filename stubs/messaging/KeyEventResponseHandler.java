package messaging;

/**
 * Stand-in for the Flutter engine's key-event response handler.
 */
public interface KeyEventResponseHandler {
    void onFrameworkResponse(boolean handled);
}
