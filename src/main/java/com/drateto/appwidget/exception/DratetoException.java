/*
 * Base checked exception that holds only a message, so callers must catch or declare it.
 */
package com.drateto.appwidget.exception;

public class DratetoException extends Exception {

    public DratetoException(String message) {
        super(message);
    }
}
