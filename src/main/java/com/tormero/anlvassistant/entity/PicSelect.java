package com.tormero.anlvassistant.entity;

/**
 * One row of the picture picker. Type 1 is a title row whose name is its text; type 2 is a picture
 * whose name is its file path and whose time is its modification time in seconds. Only pictures
 * are checked or unchecked.
 */
public class PicSelect {
    private final String name;
    private final long time;
    private final int type;
    private boolean checked;

    public PicSelect(String name, int type) {
        this(name, 0L, type);
    }

    public PicSelect(String name, long time, int type) {
        this.name = name;
        this.time = time;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
