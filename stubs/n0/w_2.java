package n0;

/**
 * Stand-in for the Flutter engine's key-event response handler.
 */
public interface w_2 {
    void a(boolean handled);
}
