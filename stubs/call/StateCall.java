package call;

import java.util.Map;

/**
 * Stand-in for the Flutter engine's method call: a method name and its arguments.
 */
public final class StateCall {
    public final String method;

    public final Object arguments;

    public StateCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The arguments' entry for key, or null where the arguments are no map.
     */
    public Object argument(String key) {
        // Gives null for any non-map argument, whereas Flutter's MethodCall also reads JSONObject
        // arguments and throws for other types.
        return this.arguments instanceof Map ? ((Map) this.arguments).get(key) : null;
    }
}
