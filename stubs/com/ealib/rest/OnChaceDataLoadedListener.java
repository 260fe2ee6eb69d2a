/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.rest;

public interface OnChaceDataLoadedListener<T> {
    void onChaceDataLoaded(T cacheData);
}
