/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** The current time as yyyyMMddHHmmssSSS, usable in file names. */
    public static String getCurrentTimeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ROOT).format(new Date());
    }
}
