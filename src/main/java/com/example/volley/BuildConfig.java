package com.example.volley;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
