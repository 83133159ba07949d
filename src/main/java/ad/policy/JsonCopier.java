package ad.policy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deep copies of JSON objects.
 */
final class JsonCopier {
    private JsonCopier() {
    }

    /**
     * Copies by writing the object to text and parsing it back, so nested objects and arrays
     * become new instances that share nothing with the source.
     */
    static JSONObject copy(JSONObject source) throws JSONException {
        return new JSONObject(source.toString());
    }
}
