/*
 * Holds the fixed message text for a load without network connection.
 */
package com.evlara.customize.core.net;

public class ErrorMessages {
    public static String noNetwork() {
        return "No network connection, the ad is not loaded";
    }
}
