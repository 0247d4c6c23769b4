package com.baidu.mapapi;

import android.content.Context;

/*
 * Stand-in for the Baidu map SDK, which no registry serves: a map renderer and its geocoding
 * service are not rebuilt; the map keeps what it is given.
 */
public class SDKInitializer {

    /**
     * Does nothing in this stub, whereas Baidu's SDKInitializer sets up the SDK before any map can
     * be used.
     */
    public static void initialize(Context context) {
    }
}
