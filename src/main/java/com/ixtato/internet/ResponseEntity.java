package com.ixtato.internet;

/**
 * The outcome of a request: status 0 for an HTTP 2xx reply with its body, 2 for any failure.
 */
public class ResponseEntity {

    public static final int SUCCESS = 0;
    public static final int FAIL = 2;

    private final int status;
    private final String content;
    private final String url;

    ResponseEntity(String url, int status, String content) {
        this.url = url;
        this.status = status;
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public String getContentAsString() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
