package y0;

/**
 * Stand-in for the Flutter engine's reply to a framework message.
 */
public interface b_2 {
    void m(Object reply);
}
