/*
 * Writes a map as JSON object text. toJson and toString share the static toJsonString, which
 * writes each entry as a quoted escaped key, a colon and its value through JsonValues, with commas
 * between entries.
 */
package json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import core.JsonValues;

/**
 * Class which can turn itself into a string in JSON object format.
 */
public final class JsonObject extends HashMap implements Map, JsonSerializable {
    public static String toJsonString(Map map) {
        // A null map gives the text null, not {}.
        if (map == null) {
            return "null";
        }

        StringBuffer sb = new StringBuffer();
        boolean first = true;

        sb.append('{');

        // Entries follow the map's iteration order, which a HashMap does not fix.
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            if (first) {
                first = false;
            } else {
                sb.append(',');
            }

            Map.Entry entry = (Map.Entry) it.next();
            // Keys of any type become text through String.valueOf, so the integer 5 is written as
            // "5" and a null key as "null".
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();

            sb.append('"');
            JsonValues.escape(key, sb);
            sb.append('"');
            sb.append(':');
            sb.append(JsonValues.toJsonString(value));
        }

        sb.append('}');

        return sb.toString();
    }

    @Override
    public final String toJson() {
        return JsonObject.toJsonString(this);
    }

    @Override
    public String toString() {
        return JsonObject.toJsonString(this);
    }
}
