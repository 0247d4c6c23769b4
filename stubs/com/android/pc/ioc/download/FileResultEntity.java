package com.android.pc.ioc.download;

/*
 * Replacement for the com.android.pc.ioc injection framework, which no registry serves:
 * only the members that this app uses, doing their work by reflection.
 */
/** A download's state: 0 loading (with its percent), 2 stopped, 3 done. */
public class FileResultEntity {

    private final String url;
    private final int status;
    private final int progress;

    FileResultEntity(String url, int status, int progress) {
        this.url = url;
        this.status = status;
        this.progress = progress;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }
}
