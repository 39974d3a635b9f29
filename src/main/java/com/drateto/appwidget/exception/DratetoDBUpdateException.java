/*
 * Checked DratetoException subtype built from a message alone, with no cause.
 */
package com.drateto.appwidget.exception;

public class DratetoDBUpdateException extends DratetoException {

    public DratetoDBUpdateException(String msg) {
        super(msg);
    }
}
