/*
 * Holds an error to log as a type plus one line of text. Builder's two factories produce that
 * text: an exception becomes its String.valueOf form, and a bad response becomes the type's simple
 * name with the HTTP code and message. build() then makes the immutable wrapper.
 */
package com.pelvobex.core.logs.remote.core;

import retrofit2.Response;

/**
 * An error to log: an exception, or a bad response of the backend.
 */
public class ErrorWrapper {

    public enum ErrorType {
        EXCEPTION, BAD_RESPONSE
    }

    private final ErrorType errorType;
    private final String metadataString;

    private ErrorWrapper(ErrorType errorType, String metadataString) {
        this.errorType = errorType;
        this.metadataString = metadataString;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getMetadataString() {
        return metadataString;
    }

    public static class Builder {

        private final ErrorType errorType;
        private final String metadata;

        private Builder(ErrorType errorType, String metadata) {
            this.errorType = errorType;
            this.metadata = metadata;
        }

        public static Builder exception(Throwable throwable) {
            // String.valueOf gives "null" for a null throwable instead of throwing.
            return new Builder(ErrorType.EXCEPTION, String.valueOf(throwable));
        }

        public static Builder badResponse(Class<?> type, Response<?> response) {
            // E.g. type PelvobexResponse with a 404 "Not Found" response gives "PelvobexResponse
            // 404 Not Found"; a null response gives just the name.
            return new Builder(ErrorType.BAD_RESPONSE, response == null ? type.getSimpleName()
                    : type.getSimpleName() + " " + response.code() + " " + response.message());
        }

        public ErrorWrapper build() {
            return new ErrorWrapper(errorType, metadata);
        }
    }
}
