/*
 * Reads one field from a JSON object string and returns a default instead of throwing. getString
 * gives "" and getInt gives -1 when the text is not a JSON object or the key cannot be read.
 */
package com.ralvinex.net;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonParser {
    public static String getString(String str, String key) {
        String result = "";
        JSONObject action = parseObject(str);
        if (action != null)
        {
            try {
                // Uses get followed by toString, so non-string values come back as text: a number
                // 5 gives "5", and a JSON null gives "null".
                result = action.get(key).toString();
            } catch (Throwable t) {;
            }
        }
        return result;
    }

    private static JSONObject parseObject(String str) {
        JSONObject action = null;
        try {
            JSONTokener parser = new JSONTokener(str);
            // nextValue can also return an array or a primitive. The cast then fails, and the
            // catch turns that into null.
            action = (JSONObject) parser.nextValue();
        } catch (Throwable t) {
            action = null;
        }
        return action;
    }

    public static int getInt(String str, String key) {
        int result = -1;
        JSONObject action = parseObject(str);
        if (action != null)
        {
            try {
                // getInt converts numeric strings too, so "7" gives 7. A missing key or a
                // non-numeric value leaves -1.
                result = action.getInt(key);
            } catch (JSONException t) {;
            }
        }
        return result;
    }
}
