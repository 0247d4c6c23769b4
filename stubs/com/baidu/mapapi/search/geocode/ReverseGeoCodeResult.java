package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/*
 * Stand-in for the Baidu map SDK, which no registry serves: a map renderer and its geocoding
 * service are not rebuilt; the map keeps what it is given.
 */
public class ReverseGeoCodeResult extends SearchResult {
}
