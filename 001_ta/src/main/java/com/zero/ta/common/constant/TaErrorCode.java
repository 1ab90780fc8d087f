/*
 * Carries an error as a code and message that never change after construction. equals is not
 * overridden, so a new TaErrorCode(1002, ...) does not equal NO_FILL; compare by reference or by
 * getErrorCode.
 */
package com.zero.ta.common.constant;

/**
 * An error handed to listeners: a code and a message.
 */
public class TaErrorCode {
    /**
     * AdxAd sends BAD_RESPONSE when the reply can't be parsed and NO_FILL when it holds no ads.
     */
    public static final TaErrorCode NETWORK_ERROR = new TaErrorCode(1001, "network is not available");
    public static final TaErrorCode NO_FILL = new TaErrorCode(1002, "no ad fill");
    public static final TaErrorCode HTTP_RESPONSE_ERROR = new TaErrorCode(1003, "http response is empty");
    public static final TaErrorCode INVALID_CRVT_TYPE = new TaErrorCode(1004, "invalid creative type");
    public static final TaErrorCode AD_CONFIG_SILENCE = new TaErrorCode(1005, "ad is in silence period");
    public static final TaErrorCode BAD_RESPONSE = new TaErrorCode(1006, "ad response can not be parsed");

    private final int errorCode;
    private final String errorMessage;

    public TaErrorCode(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // NO_FILL prints as "TaErrorCode{1002, no ad fill}".
        return "TaErrorCode{" + errorCode + ", " + errorMessage + "}";
    }
}
