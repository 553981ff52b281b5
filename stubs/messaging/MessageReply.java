package messaging;

/**
 * Stand-in for the Flutter engine's reply to a framework message.
 */
public interface MessageReply {
    void reply(Object reply);
}
