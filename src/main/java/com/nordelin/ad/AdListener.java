/*
 * Callbacks that an AdView owner gets on load failure, load success and detachment.
 */
package com.nordelin.ad;

public interface AdListener {
    void failedToReceiveAd(AdEvent e);

    void detachedFromWindow(AdEvent e);

    void adLoadSucceeded(AdEvent e);
}
