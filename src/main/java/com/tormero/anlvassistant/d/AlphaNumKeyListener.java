/*
 * NumberKeyListener accepts only the characters in ACCEPTED and drops any other key.
 */
package com.tormero.anlvassistant.d;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener for account names: ASCII letters, digits and the underscore.
 */
public class AlphaNumKeyListener extends NumberKeyListener {

    private static final char[] ACCEPTED =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_".toCharArray();

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED;
    }

    @Override
    public int getInputType() {
        // Visible-password variation: a text keyboard whose input is shown unmasked, typically
        // without word suggestions.
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }
}
