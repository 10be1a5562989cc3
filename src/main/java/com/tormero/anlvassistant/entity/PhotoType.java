package com.tormero.anlvassistant.entity;

/**
 * The photos a draft holds. The constant's name is the photo's file name in the draft's folder
 * (DraftUtils.getDraftPath), and type() is the key under which a screen tracks that photo.
 */
public enum PhotoType {
    CERTIFICATE(1),
    OTHER(2),
    HEAD(3);

    private final int type;

    PhotoType(int type) {
        this.type = type;
    }

    public int type() {
        return type;
    }
}
