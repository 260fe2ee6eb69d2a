/*
 * Carries the fields of a push notification as Gson parses them from JSON, with read-only getters
 * and the known push type codes.
 */
package pelvobex.com.effectssdk.pushs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pelvobex.com.effectssdk.models.PelvobexEffect;

public class GenericPelvobexPushModel implements Serializable {

    public final static int PUSH_TYPE_ACTIVITY = 0;
    public final static int PUSH_TYPE_CHAT = 1;
    public final static int PUSH_TYPE_GENERIC = 2;
    public final static int PUSH_TYPE_NEW_FX = 3;
    public final static int PUSH_TYPE_GO_TO_FX = 4;
    public final static int PUSH_TYPE_IOS_PACK = 5;

    /**
     * The JSON key "notificationType" fills this field, and getNotificationType returns it; the
     * other fields map by their own names.
     */
    @SerializedName("notificationType")
    private int activityType;

    private String sound;
    /**
     * An embedded effect object, parsed with the same JSON keys as PelvobexEffect.
     */
    private PelvobexEffect effect;
    private int pushType;
    private double shareId;
    private String alert;
    private String badge;

    public int getNotificationType() {
        return activityType;
    }

    public int getPushType() {
        return pushType;
    }

    public String getAlert() {
        return alert;
    }

    public double getShareId() {
        return shareId;
    }

    public String getBadge() {
        return badge;
    }

    public String getSound() {
        return sound;
    }

    public PelvobexEffect getEffect() {
        return effect;
    }

}
