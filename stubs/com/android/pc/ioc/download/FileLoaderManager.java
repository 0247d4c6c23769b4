package com.android.pc.ioc.download;

import android.net.Uri;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/*
 * Replacement for the com.android.pc.ioc injection framework, which no registry serves:
 * only the members that this app uses, doing their work by reflection.
 */
/** Downloads a file over HTTP into the app's files folder and posts its progress to EventBus. */
public class FileLoaderManager {

    private static final Set<String> stopped = Collections.synchronizedSet(new HashSet<String>());

    private static File target(String url) {
        return new File(Ioc.getIoc().getApplication().getFilesDir(), Uri.parse(url).getLastPathSegment());
    }

    /** Starts the download; threads is how many the original split it into (here one does it). */
    public static void downloadUpdate(final String url, int threads) {
        stopped.remove(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = load(url);
                EventBus.getDefault().post(new FileResultEntity(url, status, status == 3 ? 100 : 0));
            }
        }).start();
    }

    public static void stop(String url) {
        stopped.add(url);
    }

    /** Returns 3 when done, 2 when stopped or failed. */
    private static int load(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 2;
            }
            long length = conn.getContentLengthLong();
            long done = 0;
            int percent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target(url))) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1;) {
                    if (stopped.contains(url)) {
                        return 2;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    int now = length > 0 ? (int) (done * 100 / length) : 0;
                    if (now != percent && now < 100) {
                        percent = now;
                        EventBus.getDefault().post(new FileResultEntity(url, 0, now));
                    }
                }
            }
            return 3;
        } catch (IOException e) {
            return 2;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
