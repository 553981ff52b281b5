/*
 * A test double for the Dart side's result. It records the single answer a call gets in public
 * fields, leaving the unused ones null, so a test can read kind, value, code or message
 * afterwards.
 */
package com.bad4iz.depthline;

import call.StateCall;
import result.StateResult;

import java.util.Map;

/**
 * The Dart side's view of one answer: "success", "error" with a code and message, or "notImplemented".
 */
public final class Reply implements StateResult {
    public String kind;
    public Object value;
    public String code;
    public String message;

    /** Sends a call on the launched activity's messenger, as the Dart side does. */
    public static Reply send(MainActivity activity, String channel, String method, Map<String, ?> arguments) {
        Reply reply = new Reply();
        // The stub messenger answers on this thread, so the reply is usually filled when send
        // returns. A handler that answers later, as the backup save does after its picker, leaves
        // kind null until then.
        activity.messenger.send(channel, new StateCall(method, arguments), reply);
        return reply;
    }

    @Override
    public void success(Object value) {
        this.kind = "success";
        this.value = value;
    }

    @Override
    public void fail(String code, String message, Object details) {
        this.kind = "error";
        this.code = code;
        // details is not kept.
        this.message = message;
    }

    @Override
    public void notImplemented() {
        this.kind = "notImplemented";
    }

    @Override
    public String toString() {
        // Errors print as "error code: message", all other kinds as kind and value, for example
        // "notImplemented null".
        return "error".equals(this.kind) ? this.kind + " " + this.code + ": " + this.message : this.kind + " " + this.value;
    }
}
