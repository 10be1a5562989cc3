/*
 * Realm-persisted region record, also Serializable, holding a code, names, an ordering value, a
 * replacement code, an effectiveness mark and an update time. Realm generates a proxy subclass for
 * managed instances, so their values must be read and written through these getters and setters
 * rather than through the fields.
 */
package com.tormero.anlvassistant.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * 区域信息
 */
public class Area extends RealmObject implements Serializable {

    /**
     * As the primary key, areaCode identifies one stored row, and two stored areas cannot share
     * the same code.
     */
    @PrimaryKey
    private String areaCode;
    private String areaName;
    private String areaPinyin;
    private String fullname;
    private int areaOrder;
    private String newCode;
    private int effectiveMark;
    /**
     * Kept as the server's string, with no date parsing in this class.
     */
    private String updateTime;


    public String getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public int getAreaOrder() {
        return areaOrder;
    }

    public String getAreaPinyin() {
        return areaPinyin;
    }

    public int getEffectiveMark() {
        return effectiveMark;
    }

    public String getFullname() {
        return fullname;
    }

    public String getNewCode() {
        return newCode;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setAreaOrder(int areaOrder) {
        this.areaOrder = areaOrder;
    }

    public void setAreaPinyin(String areaPinyin) {
        this.areaPinyin = areaPinyin;
    }

    public void setEffectiveMark(int effectiveMark) {
        this.effectiveMark = effectiveMark;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setNewCode(String newCode) {
        this.newCode = newCode;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
