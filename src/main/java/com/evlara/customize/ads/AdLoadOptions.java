/*
 * Marker type for the options passed to NativeAdapter.loadAd; it declares no members.
 */
package com.evlara.customize.ads;

public interface AdLoadOptions {
}
