package com.ixtato.internet;

/**
 * Settings of one request.
 */
public class InternetConfig {

    private boolean cookies = false;
    private int timeout = 15000;

    /**
     * true sends FastHttp.cookies as the request's Cookie header.
     */
    public void setCookies(boolean cookies) {
        this.cookies = cookies;
    }

    public boolean isCookies() {
        return cookies;
    }

    public int getTimeout() {
        return timeout;
    }
}
