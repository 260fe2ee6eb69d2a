/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.geoloc;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GeoLocationUtils {

    /** The newest location any provider knows, or null. */
    public static Location getLastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
