/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.rest;

public interface OnRemoteDataReceivedListener<T> {
    void onDataReceived(T result);
}
