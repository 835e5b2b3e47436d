/*
 * Merges a reply's fields over a request's fields into a new SdkResponse. fromJson parses the
 * reply into a string map with Gson and passes it to create.
 */
package response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import model.SdkResponse;

/**
 * Builds responses from the request's fields with the reply's fields over them.
 */
public final class SdkResponseFactory {
    /**
     * The TypeToken keeps the Map<String, String> type argument, which a class literal would lose.
     */
    private static final Type FIELDS = new TypeToken<Map<String, String>>() {
    }.getType();

    private SdkResponseFactory() {
    }

    public static SdkResponse create(Map<String, String> responseFields, Map<String, String> requestMap) {
        // The request map is copied, so it is never changed. Reply fields then replace same-named
        // ones: with amount 1000 in the request and 5 in the reply, the result holds 5.
        Map<String, String> fields = new HashMap<>(requestMap);
        if (responseFields != null) {
            fields.putAll(responseFields);
        }
        return new SdkResponse(fields);
    }

    public static SdkResponse fromJson(Gson gson, String json, Map<String, String> requestMap) {
        Map<String, String> responseFields = gson.fromJson(json, FIELDS);
        return create(responseFields, requestMap);
    }
}
