/*
 * Single method that frees the resources an ad object holds.
 */
package com.evlara.customize.ads;

public interface Releasable {
    void release();
}
