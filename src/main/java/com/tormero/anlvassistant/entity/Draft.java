/*
 * Holds one draft record that Realm stores locally and that can also go through Java
 * serialization. Each field has a plain getter and setter with no logic, and serialNumber rather
 * than id is the primary key. Times are kept as strings and the two status-like values as ints, so
 * callers do any parsing or interpreting.
 */
package com.tormero.anlvassistant.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Draft extends RealmObject implements Serializable {

    /**
     * Fixed version number for Java serialization; changing it makes Draft instances serialized
     * earlier fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -8265103976666485516L;
    /**
     * Not the primary key, so Realm does not require it to be unique or even set.
     */
    private String id;
    /**
     * Realm's primary key: each stored Draft has a distinct serialNumber, and Realm's
     * insert-or-update calls use it to decide whether an object replaces an existing row.
     */
    @PrimaryKey
    private String serialNumber;
    private String content;
    private String createPerson;
    private String createPersonId;
    private String createTime;
    private int effectiveMark;
    private String modifyPerson;
    private String modifyPersonId;
    private String modifyTime;
    private int type;
    /**
     * Stored as an int, so an unset value reads back as 0.
     */
    private int unUpload;
    private String uploadTime;

    public String getContent() {
        return content;
    }

    public String getCreatePerson() {
        return createPerson;
    }

    public String getCreatePersonId() {
        return createPersonId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getEffectiveMark() {
        return effectiveMark;
    }

    public String getId() {
        return id;
    }

    public String getModifyPerson() {
        return modifyPerson;
    }

    public String getModifyPersonId() {
        return modifyPersonId;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getType() {
        return type;
    }

    public int getUnUpload() {
        return unUpload;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatePerson(String createPerson) {
        this.createPerson = createPerson;
    }

    public void setCreatePersonId(String createPersonId) {
        this.createPersonId = createPersonId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEffectiveMark(int effectiveMark) {
        this.effectiveMark = effectiveMark;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModifyPerson(String modifyPerson) {
        this.modifyPerson = modifyPerson;
    }

    public void setModifyPersonId(String modifyPersonId) {
        this.modifyPersonId = modifyPersonId;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnUpload(int unUpload) {
        this.unUpload = unUpload;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }
}
