package com.tormero.anlvassistant.entity;

/**
 * A failed server answer: the error code the server sent in the envelope's token (0 when it sent
 * none that parses as a number) and its message, which getMessage returns.
 */
public class ALException extends Exception {

    private final int errorCode;

    public ALException(int code, String msg) {
        super(msg);
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
