package model;

import java.util.Map;

/**
 * A request's fields; serialised whole as the request JSON.
 */
public class SdkRequest {
    private final Map<String, String> requestMap;

    public SdkRequest(Map<String, String> requestMap) {
        // Keeps the given map itself, so later changes to it show through.
        this.requestMap = requestMap;
    }

    public Map<String, String> getRequestMap() {
        return requestMap;
    }
}
