package com.tormero.anlvassistant.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows the lowercase letters a-z of a field as A-Z. Only the display changes; the text the field
 * holds stays as typed.
 */
public class MaskTransformation extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
