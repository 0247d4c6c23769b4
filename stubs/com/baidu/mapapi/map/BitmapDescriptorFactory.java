package com.baidu.mapapi.map;

/*
 * Stand-in for the Baidu map SDK, which no registry serves: a map renderer and its geocoding
 * service are not rebuilt; the map keeps what it is given.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
