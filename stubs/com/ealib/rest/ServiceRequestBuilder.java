/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.rest;

import retrofit2.Call;

/** Builds a new call on the service each time one is run. */
public interface ServiceRequestBuilder<S, T> {
    Call<T> buildRequest(S serviceImpl);
}
