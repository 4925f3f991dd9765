package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (4.x): the error an ad's listener receives.
 */
public class AdError {
    /** The network's code for "no ad to show". */
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
