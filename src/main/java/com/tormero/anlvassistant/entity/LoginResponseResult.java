/*
 * Has the same message, success flag and token as the other reply wrappers, but its result is a
 * single User object rather than a string or a list.
 */
package com.tormero.anlvassistant.entity;

public class LoginResponseResult {
    String message;
    User result;
    /**
     * Boolean, so it can be null as well as true or false.
     */
    Boolean succ;
    String token;

    public String getMessage() {
        return message;
    }

    public User getResult() {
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

    public void setResult(User result) {
        this.result = result;
    }

    public void setSucc(Boolean succ) {
        this.succ = succ;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
