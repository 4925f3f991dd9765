package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (4.x): an ad that its listeners are told about.
 */
public interface Ad {
    void destroy();
}
