package com.drateto.securities.utility;

/**
 * EventBus event: the user ID of the auction page changed (the message is the new ID).
 */
public class changeIDEvent {
    private final String message;

    public changeIDEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
