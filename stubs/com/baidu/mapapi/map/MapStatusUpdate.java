package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/*
 * Stand-in for the Baidu map SDK, which no registry serves: a map renderer and its geocoding
 * service are not rebuilt; the map keeps what it is given.
 */
/** A change of the map's centre or zoom; null leaves that part as it is. */
public class MapStatusUpdate {

    public final LatLng center;
    public final Float zoom;

    MapStatusUpdate(LatLng center, Float zoom) {
        this.center = center;
        this.zoom = zoom;
    }
}
