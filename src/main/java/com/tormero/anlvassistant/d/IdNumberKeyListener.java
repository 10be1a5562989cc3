package com.tormero.anlvassistant.d;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener for ID number fields: digits and the check character X (either case; the fields
 * show it as X through MaskTransformation).
 */
public class IdNumberKeyListener extends NumberKeyListener {

    private static final char[] ACCEPTED = "0123456789Xx".toCharArray();

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED;
    }

    @Override
    public int getInputType() {
        // a text keyboard, since a number pad has no X
        return InputType.TYPE_CLASS_TEXT;
    }
}
