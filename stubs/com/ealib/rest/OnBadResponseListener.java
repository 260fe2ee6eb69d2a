/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.rest;

import retrofit2.Response;

public interface OnBadResponseListener<T> {
    void onBadResponseReceived(Response<T> response);
}
