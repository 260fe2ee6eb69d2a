package com.pelvobex.core.service;

/**
 * Kinds of error the backend answers.
 */
public enum RemoteErrorType {
    GENERIC, AUTHENTICATION, NOT_FOUND
}
