package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.HashMap;

/**
 * The form parameters of a request.
 */
public class RequestEntity extends HashMap<String, String> {

    public RequestEntity() {
    }

    /**
     * One parameter per bundle entry, the value as text (null stays null).
     */
    public RequestEntity(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            put(key, value == null ? null : String.valueOf(value));
        }
    }
}
