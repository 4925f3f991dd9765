package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (4.x): told when an ad is seen.
 */
public interface ImpressionListener {
    void onLoggingImpression(Ad ad);
}
