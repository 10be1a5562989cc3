/*
 * Carries one person-verification record, with registrar, identity, photo and time strings plus a
 * boxed result code and face-check score, between Android components as a Parcelable.
 * writeToParcel writes the twelve strings, then the two numbers as values. The private Parcel
 * constructor, reached through CREATOR, reads them back in the same sequence. Each stage sits in
 * its own try block. If the string stage fails, the error is logged and the method returns early,
 * so the later fields stay unset.
 */
package com.tormero.anlvassistant.entity;

import android.os.Parcel;
import android.os.Parcelable;

import base.log.Logger;

/**
 * 人员认证实体类
 */

public class Verification implements Parcelable{

    /**
     * The parcel sequence is not the declaration sequence. After checkPhoto come commitTime,
     * verificaTime and verificateMessage, and internalHeadPhoto is last. Keep both parcel methods
     * aligned when adding a field.
     */
    private String id;
    private String serialNumber;
    private String registrarId;
    private String registrarName;;
    private String name;
    private String certificateNumber;;
    private String phoneNumber;;
    private String checkPhoto;;
    private String internalHeadPhoto;
    private String verificateMessage;;
    private String commitTime;
    private String verificaTime;
    /**
     * These two are boxed so they can hold null, which is why they use writeValue and readValue
     * rather than writeInt and writeDouble.
     */
    private Integer verificateResult;;
    private Double faceCheckResult;;

    public Verification() {
    }

    /**
     * The read order must match writeToParcel exactly: twelve strings, then an Integer, then a
     * Double, each as a value.
     * Reordering either side silently swaps field values.
     */
    private Verification(Parcel in) {
        // If any string read throws, the error is logged and the constructor returns.
        // verificateResult and faceCheckResult then stay null.
        try {
            this.id = in.readString();
            this.serialNumber  = in.readString();
            this.registrarId  = in.readString();;
            this.registrarName  = in.readString();;
            this.name  = in.readString();;
            this.certificateNumber  = in.readString();;
            this.phoneNumber  = in.readString();;
            this.checkPhoto  = in.readString();;
            this.commitTime  = in.readString();;
            this.verificaTime  = in.readString();;
            this.verificateMessage  = in.readString();;
            this.internalHeadPhoto  = in.readString();;
        } catch (Exception e) {
            Logger.error(e);
            return;
        }

        try {
            // Read as a value, so a null written by writeToParcel comes back null.
            this.verificateResult  = (Integer) in.readValue(Integer.class.getClassLoader());
        } catch (Exception e) {
        }

        try {
            // This read is last, matching the final writeValue in writeToParcel. An exception here
            // leaves faceCheckResult null.
            this.faceCheckResult  = (Double) in.readValue(Double.class.getClassLoader());
        } catch (Exception e) {
            return;
        }


    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances, so it
     * must keep that name. createFromParcel hands the parcel to the private constructor.
     */
    public static final Creator<Verification> CREATOR = new Creator<Verification>() {
        @Override
        public Verification createFromParcel(Parcel in) {
            return new Verification(in);
        }

        @Override
        public Verification[] newArray(int size) {
            // newArray returns an array of nulls for the platform to fill.
            return new Verification[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset strings travel as null and come back null in the same
        // slot.
        try {
            dest.writeString(this.id );
            dest.writeString(this.serialNumber  );
            dest.writeString(this.registrarId  );
            dest.writeString(this.registrarName  );
            dest.writeString(this.name  );
            dest.writeString(this.certificateNumber  );
            dest.writeString(this.phoneNumber  );
            dest.writeString(this.checkPhoto  );
            dest.writeString(this.commitTime  );
            dest.writeString(this.verificaTime  );
            dest.writeString(this.verificateMessage  );
            dest.writeString(this.internalHeadPhoto  );
        } catch (Exception e) {
            Logger.error(e);
            return;
        }

        try {
            // Written as a value, so a null verificateResult keeps the double after it in step.
            dest.writeValue(this.verificateResult  );
        } catch (Exception e) {
        }

        try {
            // faceCheckResult is written last. If it is missing, the reader's final readValue has
            // nothing to read.
            dest.writeValue(this.faceCheckResult  );
        } catch (Exception e) {
            return;
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getRegistrarId() {
        return registrarId;
    }

    public void setRegistrarId(String registrarId) {
        this.registrarId = registrarId;
    }

    public String getRegistrarName() {
        return registrarName;
    }

    public void setRegistrarName(String registrarName) {
        this.registrarName = registrarName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCertificateNumber() {
        return certificateNumber;
    }

    public void setCertificateNumber(String certificateNumber) {
        this.certificateNumber = certificateNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCheckPhoto() {
        return checkPhoto;
    }

    public void setCheckPhoto(String checkPhoto) {
        this.checkPhoto = checkPhoto;
    }

    public String getVerificateMessage() {
        return verificateMessage;
    }

    public void setVerificateMessage(String verificateMessage) {
        this.verificateMessage = verificateMessage;
    }

    public String getCommitTime() {
        return commitTime;
    }

    public void setCommitTime(String commitTime) {
        this.commitTime = commitTime;
    }

    public String getVerificaTime() {
        return verificaTime;
    }

    public void setVerificaTime(String verificaTime) {
        this.verificaTime = verificaTime;
    }

    public Integer getVerificateResult() {
        return verificateResult;
    }

    public void setVerificateResult(Integer verificateResult) {
        this.verificateResult = verificateResult;
    }

    public Double getFaceCheckResult() {
        return faceCheckResult;
    }

    public void setFaceCheckResult(Double faceCheckResult) {
        this.faceCheckResult = faceCheckResult;
    }

    public String getInternalHeadPhoto() {
        return internalHeadPhoto;
    }

    public void setInternalHeadPhoto(String internalHeadPhoto) {
        this.internalHeadPhoto = internalHeadPhoto;
    }
}
