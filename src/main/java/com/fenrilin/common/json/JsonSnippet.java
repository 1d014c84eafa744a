package com.fenrilin.common.json;

import java.io.Serializable;

/**
 * A piece of JSON that the serializer writes as it is, without quoting.
 */
public class JsonSnippet implements Serializable {
    private final String snippet;

    /**
     * Written as it is, so the snippet must already be valid JSON.
     */
    public JsonSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }
}
