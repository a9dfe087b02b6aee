package com.kikatech.featureconfig;

/**
 * A feature list that could not be had: the server's error code, or a reply that does not parse.
 */
public class FeatureConfigFetchException extends Exception {
    private final int errorCode;

    public FeatureConfigFetchException(String message) {
        this(-1, message);
    }

    public FeatureConfigFetchException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
