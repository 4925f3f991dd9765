/*
 * Converts numeric codes into AdError values: serverErrorFor maps 0, 1 and 2, and loadErrorFor
 * maps the "c" codes that AdController receives on failure. Any other code becomes a new AdError
 * with that code and a null second argument, e.g. loadErrorFor(-5) gives new AdError(-5, null).
 */
package com.evlara.customize.core;

import com.evlara.customize.AdError;

public class ErrorMapper {
    public static AdError serverErrorFor(int serverErrorCode) {
        AdError error = null;
        switch (serverErrorCode) {
            case 0:
                error = AdError.SERVER_ERROR;
                break;
            case 1:
                error = AdError.LOAD_TOO_FREQUENTLY;
                break;
            case 2:
                error = AdError.NETWORK_ERROR;
                break;
            default:
                error = new AdError(serverErrorCode, null);
        }
        return error;
    }

    public static AdError loadErrorFor(int errorCode) {
        AdError error = null;
        switch (errorCode) {
            case -2401:
                error = AdError.LOAD_TOO_FREQUENTLY;
                break;
            case -2007:
                error = AdError.NO_FILL;
                break;
            case -1000:
                error = AdError.NETWORK_ERROR;
                break;
            default:
                error = new AdError(errorCode, null);
        }
        return error;
    }


}
