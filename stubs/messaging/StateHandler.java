package messaging;

import call.StateCall;
import result.StateResult;

/**
 * Stand-in for the Flutter engine's method call handler.
 */
public interface StateHandler {
    void handle(StateCall call, StateResult result);
}
