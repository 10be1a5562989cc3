/*
 * Callback pair for an action the user either confirms or cancels.
 */
package com.tormero.anlvassistant.c;

public interface ActionCallback {
    void confirm();

    void cancel();
}
