package com.tormero.anlvassistant.entity;

/**
 * A picture found on the device: its path and its modification time (seconds, as the media store
 * gives it). The title is not kept.
 */
public class Image {
    private final String path;
    private final long time;

    public Image(String path, long time, String title) {
        this.path = path;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }
}
