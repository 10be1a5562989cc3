/*
 * Stand-in for kernal.idcard.android.AuthParameterMessage of the kernal ID card OCR SDK (not served
 * by any registry here): what an activation request carries to AuthService.
 */
package kernal.idcard.android;

public class AuthParameterMessage {
    /** Serial number of the licence. */
    public String sn;
    /** Offline licence file. */
    public String authfile;
    /** Developer code. */
    public String devcode;
}
