/*
 * Holds a serial number, a certificate code, a hotel code and an Integer type, with getters and
 * setters for each.
 */
package com.tormero.anlvassistant.entity;

public class QrCodeData {

    /**
     * The only constructor, so every instance starts with these two values; hotelCode and type
     * stay null until their setters are called.
     */
    public QrCodeData(String serialNumber, String certificateCode) {
        this.serialNumber = serialNumber;
        this.certificateCode = certificateCode;
    }

    String serialNumber;
    String hotelCode;
    String certificateCode;
    /**
     * Integer rather than int, so null means not set.
     */
    Integer type;

    public String getCertificateCode() {
        return certificateCode;
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Integer getType() {
        return type;
    }

    public void setCertificateCode(String certificateCode) {
        this.certificateCode = certificateCode;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
