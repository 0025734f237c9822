package com.nordelin.ad;

public final class AdEvent {
    private AdView adView;
    private String message;

    private AdEvent(AdView adView, String message) {
        this.message = message;
    }

    AdEvent(AdView adView, String message, byte b) {
        this(adView, message);
    }

    @Override
    public final String toString() {
        return message;
    }
}
