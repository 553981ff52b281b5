/*
 * A null-tolerant equality helper. The class is abstract and holds only a static method.
 */
package checks;

public abstract class ContentChecks {
    /**
     * Null-safe equals: two nulls are equal, a null and a value are not.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
