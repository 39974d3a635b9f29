/*
 * Checked DratetoException subtype that carries only a message string.
 */
package com.drateto.appwidget.exception;

public class DratetoDBInsertException extends DratetoException {

    public DratetoDBInsertException(String msg) {
        super(msg);
    }

}
