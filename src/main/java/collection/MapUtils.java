/*
 * Builds an insertion-ordered map from StateEntry pairs, so iteration follows argument order.
 */
package collection;

import tuple.StateEntry;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapUtils {
    /**
     * A map of the entries in the order given. A later entry with the same key replaces the value.
     */
    public static Map mapOf(StateEntry... entries) {
        Map map = new LinkedHashMap(entries.length);
        for (StateEntry entry : entries) {
            // On a duplicate key, LinkedHashMap keeps the first position but takes the later
            // value.
            map.put(entry.first, entry.second);
        }
        return map;
    }
}
