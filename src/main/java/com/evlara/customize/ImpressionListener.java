package com.evlara.customize;

/**
 * Told when an ad has been seen (its impression was recorded).
 */
public interface ImpressionListener {
    void onImpression();
}
