package app.trace;

import android.os.Trace;

import shared.CommonUtils;

public abstract class TraceSections implements AutoCloseable {
    public static void beginTraceSection(String str) {
        Trace.beginSection(CommonUtils.toTraceName(truncate(str)));
    }

    /**
     * Names of 124 chars or more are cut to 124 plus "...". For example, a 200-char name becomes
     * 127 chars.
     */
    public static String truncate(String str) {
        if (str.length() < 124) {
            return str;
        }
        return str.substring(0, 124).concat("...");
    }
}
