/*
 * Stand-in for the sign-in service, which is not rebuilt: it gives this device its user
 * (a new id and token, a screen name and the app's version) at the first start.
 */
package com.pelvobex.core.auth;

import android.content.Context;

import com.pelvobex.core.models.PelvobexUser;

import java.util.UUID;

public class SignInService {

    public static PelvobexUser signIn(Context context) {
        long userId = Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000L) + 1;
        String version = "1.0";
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null) {
                version = name;
            }
        } catch (Exception ignored) {
            // the default version stays
        }
        return new PelvobexUser(userId, UUID.randomUUID().toString(), "user" + userId, version);
    }
}
