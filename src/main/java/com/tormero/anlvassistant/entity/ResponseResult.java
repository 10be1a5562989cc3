/*
 * Reply wrapper whose result is a plain String, alongside a message, a Boolean success flag and a
 * token, with no logic beyond getters and setters.
 */
package com.tormero.anlvassistant.entity;

public class ResponseResult {
    String message;
    String result;
    /**
     * A null value here throws NullPointerException if unboxed to boolean.
     */
    Boolean succ;
    String token;

    public String getMessage() {
        return message;
    }

    public String getResult() {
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

    public void setResult(String result) {
        this.result = result;
    }

    public void setSucc(Boolean succ) {
        this.succ = succ;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
