package com.tormero.anlvassistant.entity;

/**
 * A picture found on the device: its path, its modification time (seconds, as the media store
 * gives it) and a title, empty when none is known.
 */
public class Image {
    private final String path;
    private final long time;
    private final String title;

    public Image(String path, long time, String title) {
        this.path = path;
        this.time = time;
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }
}
