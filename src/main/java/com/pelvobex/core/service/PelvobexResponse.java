package com.pelvobex.core.service;

/**
 * Base of the backend's answers: an error text and its kind when the call failed.
 */
public class PelvobexResponse {

    private String error;
    private RemoteErrorType remoteErrorType;

    public String getError() {
        return error;
    }

    public RemoteErrorType getRemoteErrorType() {
        return remoteErrorType;
    }
}
