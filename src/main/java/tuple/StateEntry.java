/*
 * An immutable pair with an untyped key and value; either may be null.
 */
package tuple;

/**
 * A key and its value, kept together until MapUtils.mapOf puts them into a map.
 */
public final class StateEntry {
    public final Object first;

    public final Object second;

    public StateEntry(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
