/*
 * Holds a response's fields as a string map, keeping the map it is given rather than a copy.
 */
package model;

import java.util.Map;

/**
 * The fields of a gateway response.
 */
public class SdkResponse {
    private final Map<String, String> responseMap;

    public SdkResponse(Map<String, String> responseMap) {
        this.responseMap = responseMap;
    }

    public Map<String, String> getResponseMap() {
        return responseMap;
    }
}
