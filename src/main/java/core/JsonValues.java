package core;

import org.json.simple.JSONValue;

/**
 * JSON text of single values, handed on to json-simple.
 */
public final class JsonValues {
    /** JSON text of a value: maps as objects, lists as arrays, strings quoted and escaped. */
    public static String toJsonString(Object value) {
        return JSONValue.toJSONString(value);
    }

    /** Appends the string with JSON escapes (quotes, backslashes, control characters). */
    public static void escape(String s, StringBuffer sb) {
        sb.append(JSONValue.escape(s));
    }
}
