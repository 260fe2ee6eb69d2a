/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.utils;

import android.content.Context;
import android.util.TypedValue;

public class DimensUtils {

    /** A dimen resource written as a plain float (for example a factor). */
    public static float getFloat(Context context, int dimenResId) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(dimenResId, value, true);
        return value.getFloat();
    }
}
