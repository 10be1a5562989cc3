/*
 * Serializable value holder for one hotel's name, code, address, manager and contact number, with
 * a getter and setter per field and no checks on any value.
 */
package com.tormero.anlvassistant.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * changing members stops older serialized copies from being read.
 */
public class Hotel implements Serializable {
    String hotelName;
    String hotelCode;
    String hotelAddress;
    String hotelManager;
    String contactNumber;

    public String getContactNumber() {
        return contactNumber;
    }

    public String getHotelAddress() {
        return hotelAddress;
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public String getHotelManager() {
        return hotelManager;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setHotelAddress(String hotelAddress) {
        this.hotelAddress = hotelAddress;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public void setHotelManager(String hotelManager) {
        this.hotelManager = hotelManager;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }
}
