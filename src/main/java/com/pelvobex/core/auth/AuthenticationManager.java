/*
 * Keeps the signed-in user as JSON in the device database "user_jdb". The constructor loads it;
 * when nothing is stored, it signs in, writes the user, then registers the user with Parse using
 * the device id and manufacturer. Failures are only logged; sign-in is tried again at a later
 * start while no user is stored. Reads come from the database cache.
 */
package com.pelvobex.core.auth;

import android.content.Context;
import android.os.Build;

import com.ealib.db.DeviceDatabase;
import com.ealib.db.DeviceDatabases;
import com.google.gson.reflect.TypeToken;
import com.pelvobex.core.models.PelvobexUser;
import com.pelvobex.core.parse.ParseUtility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the signed-in user on the device; at the first start the sign-in service gives it, and
 * the device's Parse installation is registered for that user.
 */
public class AuthenticationManager {

    static Logger logger = LoggerFactory.getLogger(AuthenticationManager.class);
    private final DeviceDatabase<PelvobexUser> userDatabase;

    public AuthenticationManager(Context context) {
        userDatabase = DeviceDatabases.createJsonInstance(context, "user_jdb", new TypeToken<PelvobexUser>() {
        });
        try {
            userDatabase.load();
            if (userDatabase.getCache() == null) {
                // The user is written before the Parse registration, so if that registration
                // throws, the user stays stored and the registration is not tried again at the
                // next start.
                PelvobexUser user = SignInService.signIn(context);
                userDatabase.write(user);
                ParseUtility.insertLumyUser(user.getUserId(), ParseUtility.getDeviceId(context, logger), Build.MANUFACTURER);
            }
        } catch (Exception e) {
            logger.error("Sign-in failed", e);
        }
    }

    public boolean isUserLogged() {
        return getUserLogged() != null;
    }

    /**
     * null when no user is stored, which is what isUserLogged checks.
     */
    public PelvobexUser getUserLogged() {
        return userDatabase.getCache();
    }

    /**
     * Write failures are only logged; callers get no error.
     */
    public void updateUser(PelvobexUser user) {
        try {
            userDatabase.write(user);
        } catch (Exception e) {
            logger.error("updateUser", e);
        }
    }
}
