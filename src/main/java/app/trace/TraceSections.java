/*
 * Starts Android trace sections under shortened names.
 */
package app.trace;

import android.os.Trace;

import shared.CommonUtils;

public abstract class TraceSections implements AutoCloseable {
    public static void beginTraceSection(String name) {
        Trace.beginSection(CommonUtils.toTraceName(truncate(name)));
    }

    public static String truncate(String name) {
        if (name.length() < 124) {
            return name;
        }
        // Names of 124 characters or more keep their first 124 characters, plus "...", giving 127.
        return name.substring(0, 124).concat("...");
    }
}
