package result;

/**
 * Stand-in for the Flutter engine's method result: each call is answered once, in one of three ways.
 */
public interface StateResult {
    void success(Object value);

    void fail(String code, String message, Object details);

    void notImplemented();
}
