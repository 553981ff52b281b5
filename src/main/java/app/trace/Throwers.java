/*
 * Static helpers that each always throw, building any message by appending the arguments with a
 * StringBuilder and no separators. throwConfigException raises the checked TikaConfigException
 * without a throws clause by routing it through sneakyThrow.
 */
package app.trace;

import java.io.IOException;

import contract.ThrowerContract;
import org.apache.tika.exception.TikaConfigException;

public final class Throwers implements ThrowerContract {
    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalArgument(Object value) {
        // A null value raises NullPointerException from toString instead.
        throw new IllegalArgumentException(value.toString());
    }

    public static void throwIllegalStateWith(String message, Object value) {
        throw new IllegalStateException(new StringBuilder(message).append(value).toString());
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    /**
     * The arguments are joined with no separators, so ("index ", 5, " of ", 3) gives "index 5 of
     * 3".
     */
    public static void throwIndexOutOfBounds(String message, int i, Object obj, int i2) {
        throw new IndexOutOfBoundsException(new StringBuilder(message).append(i).append(obj).append(i2).toString());
    }

    public static void throwIo(String message) throws IOException {
        throw new IOException(message);
    }

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }

    public static void throwIoWith(String message, Object value) throws IOException {
        throw new IOException(new StringBuilder(message).append(value).toString());
    }

    public static void throwConfigException(String message) {
        // The exception thrown here is caught at once and passed to sneakyThrow, so it leaves
        // undeclared.
        try {
            throw new TikaConfigException(message);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void throwIllegalArgumentMessage(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgumentWith(String message, Object value) {
        throw new IllegalArgumentException(new StringBuilder(message).append(value).toString());
    }

    public static void throwIllegalArgumentAt(String message, int i, Object obj, int i2) {
        throw new IllegalArgumentException(new StringBuilder(message).append(i).append(obj).append(i2).toString());
    }

    public static void throwIndexOutOfBoundsAt(String message, int i, Object obj, int i2, Object obj2) {
        throw new IndexOutOfBoundsException(new StringBuilder(message).append(i).append(obj).append(i2).append(obj2).toString());
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(…)".
        throw (T) thrown;
    }
}
