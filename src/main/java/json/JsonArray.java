/*
 * Writes a list as JSON array text. toJson and toString both call the static toJsonString, which
 * writes the elements separated by commas: null elements as null, all others through JsonValues.
 */
package json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import core.JsonValues;

/**
 * Class which can turn itself into a string in JSON array format.
 */
public final class JsonArray extends ArrayList implements List, JsonSerializable {
    public static String toJsonString(List list) {
        // A null list gives the text null, not an empty array.
        if (list == null) {
            return "null";
        }

        StringBuffer sb = new StringBuffer();
        boolean first = true;

        sb.append('[');

        for (Iterator it = list.iterator(); it.hasNext(); ) {
            // first suppresses the comma before the first element, so ["a", "b"] becomes ["a","b"]
            // and an empty list gives [].
            if (first) {
                first = false;
            } else {
                sb.append(',');
            }

            Object obj = it.next();
            if (obj == null) {
                sb.append("null");
            } else {
                sb.append(JsonValues.toJsonString(obj));
            }
        }

        sb.append(']');

        return sb.toString();
    }

    @Override
    public final String toJson() {
        return JsonArray.toJsonString(this);
    }

    @Override
    public String toString() {
        return JsonArray.toJsonString(this);
    }
}
