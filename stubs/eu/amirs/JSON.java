// Stand-in for amirdew's JSON (eu.amirs.JSON): builds JSON text from keys and values; a null value
// becomes JSON null.
package eu.amirs;

import org.json.JSONException;
import org.json.JSONObject;

public class JSON {

    private final Object value;

    private JSON(Object value) {
        this.value = value;
    }

    public static JSON create(Object value) {
        return new JSON(value);
    }

    /** An object from alternating keys and values. */
    public static JSONObject dic(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                Object v = keysAndValues[i + 1];
                object.put(String.valueOf(keysAndValues[i]), v == null ? JSONObject.NULL : v);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
