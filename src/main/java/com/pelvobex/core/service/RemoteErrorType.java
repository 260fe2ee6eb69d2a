package com.pelvobex.core.service;

/**
 * Kinds of error the backend answers.
 */
public enum RemoteErrorType {
    NOT_FOUND
}
