/*
 * Wraps a reply that has a message, a Boolean success flag, a token and a list of HotelStatistic
 * entries as its result.
 */
package com.tormero.anlvassistant.entity;

import java.util.List;

public class HotelStatisticResponseResult {
    String message;
    /**
     * May be null or empty; nothing here creates a default list.
     */
    List<HotelStatistic> result;
    /**
     * A null succ unboxed to boolean throws NullPointerException.
     */
    Boolean succ;
    String token;

    public String getMessage() {
        return message;
    }

    public List<HotelStatistic> getResult() {
        return result;
    }

    public Boolean getSucc() {
        return succ;
    }

    public String getToken() {
        return token;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(List<HotelStatistic> result) {
        this.result = result;
    }

    public void setSucc(Boolean succ) {
        this.succ = succ;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
