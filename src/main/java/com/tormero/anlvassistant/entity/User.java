/*
 * Holds a signed-in user's account data as a Realm object that is also Serializable, so the same
 * type can be stored and passed between components. Getters and setters read and write the fields
 * directly. equals and hashCode are built from eight fields, everything except pwd, so users whose
 * values match count as equal.
 */
package com.tormero.anlvassistant.entity;

import io.realm.RealmObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * 用户实体类
 */

public class User extends RealmObject implements Serializable{

    /**
     * A fixed serialVersionUID keeps serialized users readable after the class is recompiled, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = -364258354757591536L;
    private String id;
    private String name;
    private String pwd;
    private String phone;
    private String hotelCode;
    private String sessionId;
    /**
     * type is 0 on a new User until setType changes it. Being an int, certificateCheck and
     * noCertificateCheck start at 0 too.
     */
    private int type=0;
    private int certificateCheck;
    private int noCertificateCheck;

    public User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPhone() {
        return phone;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCertificateCheck() {
        return certificateCheck;
    }

    public void setCertificateCheck(int certificateCheck) {
        this.certificateCheck = certificateCheck;
    }

    public int getNoCertificateCheck() {
        return noCertificateCheck;
    }

    public void setNoCertificateCheck(int noCertificateCheck) {
        this.noCertificateCheck = noCertificateCheck;
    }

    /**
     * pwd is left out of the comparison. Two users that differ only in password are equal, and
     * they also hash alike.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (this == object) {
            return true;
        }
        // instanceof, so a user the database hands back (a subclass of User) equals the same
        // user in memory.
        if (!(object instanceof User)) {
            return false;
        }
        User other = (User)object;
        // Each String field uses the same null-safe check. If both are null, they match. If only
        // one is null, the users are not equal. Otherwise String.equals decides. The same check
        // repeats for name, phone, hotelCode and sessionId.
        if (this.id == null) {
            if (other.getId() != null) {
                return false;
            }
        }else if( !this.id.equals( other.getId()) ){
            return false;
        }
        if (this.name == null) {
            if (other.getName() != null) {
                return false;
            }
        }else if( !this.name.equals( other.getName()) ){
            return false;
        }
        if (this.phone == null) {
            if (other.getPhone() != null) {
                return false;
            }
        }else if( !this.phone.equals( other.getPhone()) ){
            return false;
        }
        if (this.hotelCode == null) {
            if (other.getHotelCode() != null) {
                return false;
            }
        }else if( !this.hotelCode.equals( other.getHotelCode()) ){
            return false;
        }
        if (this.sessionId == null) {
            if (other.getSessionId() != null) {
                return false;
            }
        }else if( !this.sessionId.equals(other.getSessionId()) ){
            return false;
        }
        // The three int fields are compared by value. Any one of them differing returns false,
        // even when every string matches.
        if (this.certificateCheck != other.getCertificateCheck()) {
            return false;
        }
        if (this.noCertificateCheck != other.getNoCertificateCheck()) {
            return false;
        }
        if (this.type != other.getType()) {
            return false;
        }
        return true;
    }

    /** Built from the fields equals compares, so equal users hash alike. */
    @Override
    public int hashCode() {
        return Objects.hash(id, name, phone, hotelCode, sessionId, certificateCheck, noCertificateCheck, type);
    }

}
