/*
 * Carries the hotel name and per-hotel counts: rooms checked in, today's visitors, check-ins and
 * check-outs, and totals of registrations, check-ins and rooms. Each count is a getter/setter pair
 * with no arithmetic linking them, so any sum or ratio is left to callers. Unlike Hotel, this
 * class is not Serializable.
 */
package com.tormero.anlvassistant.entity;

public class HotelStatistic {
    String hotelName;
    /**
     * Counts are Integer, not int, so an unset count is null, and unboxing it into an int throws
     * NullPointerException.
     */
    Integer checkinRoom;
    Integer todayVistor;
    Integer todayCheckin;
    Integer todayCheckout;
    Integer totalRegistration;
    Integer totalCheckin;
    Integer totalRoom;

    public Integer getCheckinRoom() {
        return checkinRoom;
    }

    public String getHotelName() {
        return hotelName;
    }

    public Integer getTodayCheckin() {
        return todayCheckin;
    }

    public Integer getTodayCheckout() {
        return todayCheckout;
    }

    public Integer getTodayVistor() {
        return todayVistor;
    }

    public Integer getTotalCheckin() {
        return totalCheckin;
    }

    public Integer getTotalRegistration() {
        return totalRegistration;
    }

    public Integer getTotalRoom() {
        return totalRoom;
    }

    public void setCheckinRoom(Integer checkinRoom) {
        this.checkinRoom = checkinRoom;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public void setTodayCheckin(Integer todayCheckin) {
        this.todayCheckin = todayCheckin;
    }

    public void setTodayCheckout(Integer todayCheckout) {
        this.todayCheckout = todayCheckout;
    }

    public void setTodayVistor(Integer todayVistor) {
        this.todayVistor = todayVistor;
    }

    public void setTotalCheckin(Integer totalCheckin) {
        this.totalCheckin = totalCheckin;
    }

    public void setTotalRegistration(Integer totalRegistration) {
        this.totalRegistration = totalRegistration;
    }

    public void setTotalRoom(Integer totalRoom) {
        this.totalRoom = totalRoom;
    }
}
