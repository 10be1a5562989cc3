/*
 * Generic server reply carrying a success flag, a message, a token and a typed result, filled in
 * by AlResultDeserializer.
 */
package com.tormero.anlvassistant.entity;

public class ALResult<T> {
    private boolean succ;
    private String message;
    /**
     * The deserializer sets token and result only when succ is true, so both stay null on a failed
     * reply.
     */
    private String token;
    private T result;

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }

    public boolean isSucc() {
        return succ;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setSucc(boolean succ) {
        this.succ = succ;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
