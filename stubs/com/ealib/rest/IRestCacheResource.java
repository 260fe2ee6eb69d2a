/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.rest;

import retrofit2.Response;

/** A REST resource whose blocking loads answer with a wrapped result. */
public interface IRestCacheResource {

    /** The outcome of one call: its exception, or its response with the parsed body (the error body when unsuccessful). */
    class ResponseWrapperResult<T> {

        private final Exception exception;
        private final Response<T> response;
        private final T result;

        public ResponseWrapperResult(Exception exception, Response<T> response, T result) {
            this.exception = exception;
            this.response = response;
            this.result = result;
        }

        public Exception getException() {
            return exception;
        }

        public boolean isResponseSuccessful() {
            return response != null && response.isSuccessful();
        }

        public T getResult() {
            return result;
        }

        public int getResponseCode() {
            return response != null ? response.code() : -1;
        }

        public Response<T> getResponse() {
            return response;
        }
    }
}
