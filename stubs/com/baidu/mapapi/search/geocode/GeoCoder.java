package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the Baidu map SDK, which no registry serves: a map renderer and its geocoding
 * service are not rebuilt; the map keeps what it is given.
 */
/**
 * Answers a geocode request through its listener, on the main thread, with the location that the
 * address table (addresses.txt beside this file: city|address|latitude|longitude) gives, or with
 * RESULT_NOT_FOUND for any other address.
 */
public class GeoCoder {

    private static Map<String, LatLng> table;
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the bundled address table instead of querying Baidu's online geocoding service.
     */
    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult(option.address, table().get(option.city + "|" + option.address));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static synchronized Map<String, LatLng> table() {
        if (table == null) {
            table = new HashMap<String, LatLng>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    GeoCoder.class.getResourceAsStream("addresses.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null;) {
                    String[] f = line.split("\\|");
                    if (f.length == 4) {
                        table.put(f[0] + "|" + f[1], new LatLng(Double.parseDouble(f[2]), Double.parseDouble(f[3])));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return table;
    }
}
