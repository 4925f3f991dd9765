/*
 * Releasable ad that is displayed by calling show.
 */
package com.evlara.customize.ads;

public interface Interstitial extends Releasable{
    public void show();
}
