/*
 * Event handed to ad listeners; its string form is the message it was created with.
 */
package com.nordelin.ad;

public final class AdEvent {
    private AdView adView;
    private String message;

    AdEvent(AdView adView, String message) {
        this.message = message;
    }

    @Override
    public final String toString() {
        return message;
    }
}
