/*
 * String helpers for stored JSON state and trace names. readState and convertState serve the
 * enabled/disabled state: one loads the stored text and the other rewrites it with the flag set.
 */
package shared;

import android.util.AtomicFile;

import org.json.JSONException;
import org.json.JSONObject;

import text.Encodings;

import java.io.File;
import java.io.IOException;

public abstract class CommonUtils {
    /**
     * The stored state: the atomic file's text where its base file exists, else stateFile's text,
     * since disable's fallback may have moved the data there. Null where neither exists.
     */
    public static String readState(AtomicFile atomicFile, File stateFile) throws IOException {
        if (atomicFile.getBaseFile().exists()) {
            // Decoded as UTF-8 through the shared constant.
            return new String(atomicFile.readFully(), Encodings.DEFAULT);
        }
        if (stateFile.exists()) {
            return new String(new AtomicFile(stateFile).readFully(), Encodings.DEFAULT);
        }
        return null;
    }

    /**
     * The JSON object of json (null or blank: an empty object) with "enabled" set, as text.
     */
    public static String convertState(String json, boolean enabled) throws JSONException {
        // A whitespace-only string counts as empty. Any other text that is not a JSON object
        // throws JSONException, for example "[1]".
        JSONObject state = json == null || json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
        // put replaces an existing "enabled": {"dives":2,"enabled":true} with false keeps dives at
        // 2 and turns enabled false.
        return state.put("enabled", enabled).toString();
    }

    /**
     * A trace marker is one line, so each line break becomes a space.
     */
    public static String toTraceName(String name) {
        // \R also matches the two-character \r\n as one break, so "dive\r\nlog" gives "dive log",
        // not two spaces.
        return name.replaceAll("\\R", " ");
    }
}
