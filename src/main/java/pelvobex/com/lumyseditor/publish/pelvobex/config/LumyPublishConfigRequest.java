/*
 * Describes a lumy to publish, assembled step by step. Builder collects privacy, position and
 * description, and SnipsBuilder accumulates one LumyPublishSnip per add() call. getPublishConfig
 * then attaches the snip list, image, device token, timeline id and process local key, and returns
 * the request. ProcessLocalKey builds that key by hashing a device id, a timestamp and a random
 * number.
 */
package pelvobex.com.lumyseditor.publish.pelvobex.config;

import android.app.Activity;
import android.content.Context;

import com.ealib.device.DeviceInfo;
import com.ealib.security.HashEncryption;
import com.ealib.utils.DateUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pelvobex.com.effectssdk.models.PelvobexEffect;

public class LumyPublishConfigRequest implements Serializable {

    private static final String NO_DESCRIPTION_FOR_NOW = "";
    private static final Object NOT_IMPLEMENTED_YET = null ;
    private static final List<Object> LIST_NOT_IMPLEMENTED_YET = new ArrayList<Object>();
    private static final String NOT_IMPLEMENTED_YET_PROC_LOC_KEY = "NOT_IMPLEMENTED_YET_PROC_LOC_KEY";

	private List<LumyPublishSnip> snips;
	private boolean privateLumy;
	
	private double lon;
	private double lat;

    private String description;
    private File lumyImage;

    private String dev_token;
    private String timelineId;

    private String processLocalKey;
    private List<Object> filter = LIST_NOT_IMPLEMENTED_YET; // empty for now

    private Object arguments = NOT_IMPLEMENTED_YET; // null for now
    private List<Object> baseLinks = LIST_NOT_IMPLEMENTED_YET ; //empty for now
    private List<Object> tags = LIST_NOT_IMPLEMENTED_YET; // empty for now

    /**
     * Starts private, at latitude and longitude 0, with an empty description and no snips; leaving
     * snips null is what lets getPublishConfig fill them from the snip builder later.
     */
    public LumyPublishConfigRequest() {

    	this.snips = null;
    	this.privateLumy = true ;
    	this.lon = 0 ;
    	this.lat = 0;
    	this.description = NO_DESCRIPTION_FOR_NOW;

        // for now NOT_IMPLEMENTED_YET
        this.processLocalKey = NOT_IMPLEMENTED_YET_PROC_LOC_KEY; 
    }
    
    public void setPrivateLumy(boolean privateLumy) {
    	this.privateLumy = privateLumy ;
    }

	public List<LumyPublishSnip> getSnips() {
		return snips;
	}

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLumyImage(File lumyImage) {
        this.lumyImage = lumyImage;
    }

    public String getDescription() {
        return this.description;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLon() {
        return this.lon;
    }

    public File getLumyImage() {
        return this.lumyImage;
    }

    public boolean isPrivateLumy() {
        return this.privateLumy;
    }

    public void setDev_token(String dev_token) {
        this.dev_token = dev_token;
    }

    public String getDev_token() {
        return this.dev_token;
    }

    public void setProcessLocalKey(String processLocalKey) {
        this.processLocalKey = processLocalKey;
    }

    public String getProcessLocalKey() {
        return this.processLocalKey;
    }

    public List<Object> getTags() {
        return this.tags;
    }

    public List<Object> getBaseLinks() {
        return this.baseLinks;
    }

    public void setTimelineId(String timelineId) {
        this.timelineId = timelineId;
    }

    public String getTimelineId() {
        return this.timelineId;
    }

    /**
     * Wraps one request instance that every call mutates and getPublishConfig returns, so calling
     * getPublishConfig twice hands back the same object, with the later arguments written over the
     * earlier ones.
     */
    public static class Builder {

        private final Activity activity;
        private LumyPublishConfigRequest lumyPublishConfig;
        private SnipsBuilder snipsBuilder;

        public Builder(Activity activity) {
            this.activity = activity;
            this.lumyPublishConfig = new LumyPublishConfigRequest();
            this.snipsBuilder = new SnipsBuilder(activity);
        }

        public static Builder create(Activity activity) {
            return new Builder(activity);
        }

        public SnipsBuilder snip() {
            return this.snipsBuilder;
        }

        public Builder isPrivate(boolean isPrivate) {
            this.lumyPublishConfig.setPrivateLumy(isPrivate);
            return this;
        }

        /**
         * Takes latitude first, then longitude, and writes the fields directly because the request
         * has no setters for them.
         */
        public Builder geoLocalization(double lat, double lon) {
            this.lumyPublishConfig.lat = lat;
            this.lumyPublishConfig.lon = lon;
            return this;
        }

        public Builder description(String description) {
            this.lumyPublishConfig.setDescription(description);
            return this;
        }

        public LumyPublishConfigRequest getPublishConfig(String deviceToken, String timelineId, String processLocalKey, File lumyImage) {
            // Snips are filled only while still null; the snip builder's list is shared, not
            // copied, so snips added after this call also appear in the returned request.
            if (this.lumyPublishConfig.snips == null) // take last snips configured
                this.lumyPublishConfig.snips = this.snipsBuilder.getSnips();
            this.lumyPublishConfig.setLumyImage(lumyImage);
            this.lumyPublishConfig.setProcessLocalKey(processLocalKey);
            this.lumyPublishConfig.setDev_token(deviceToken);
            this.lumyPublishConfig.setTimelineId(timelineId);
            return this.lumyPublishConfig;
        }
    }

    /**
     * Holds the settings of the snip being built; they persist across calls until add() turns them
     * into a snip and resets them, so setters may come in any order before add().
     */
    public static class SnipsBuilder {

        private final Activity activity;
        private List<LumyPublishSnip> snips = new ArrayList<LumyPublishSnip>();

        private PelvobexEffect fx;
        private float scaleFactor;
        private float rotation;
        private int xPosition;
        private int yPosition;
        /**
         * Opacity starts at the default level and goes back to it after every add().
         */
        private float alphaLevel = PelvobexEffect.DEFAULT_OPACITY_LEVEL;

        public SnipsBuilder(Activity activity) {
            this.activity = activity;
        }

        public SnipsBuilder fx(PelvobexEffect fx) {
            this.fx = fx;
            return this;
        }

        public SnipsBuilder opacity(float alphaLevel) {
            this.alphaLevel = alphaLevel;
            return this;
        }

        public SnipsBuilder dimens(float scaleFactor, int xPosition, int yPosition) {
            this.scaleFactor = scaleFactor;
            this.xPosition = xPosition;
            this.yPosition = yPosition;
            return this;
        }

        public SnipsBuilder rotationRadians(float rotation) {
            this.rotation = rotation;
            return this;
        }

        /**
         * Example: fx(e).dimens(1.5f, 10, 20).add() then fx(e).add() yields two snips, the second
         * with scale 0, rotation 0 and position 0,0 because add() reset them after the first; a
         * snip whose fx() was not called gets a null fx.
         */
        public SnipsBuilder add() {
            LumyPublishSnip snip = LumyPublishSnip.createInstance(fx, scaleFactor, rotation, xPosition, yPosition, alphaLevel);
            this.snips.add(snip);
            resetStatus();
            return this;
        }

        /**
         * Every setting goes back to its start, so a snip takes only what was set for it.
         */
        private void resetStatus() {
            this.scaleFactor = 0;
            this.rotation = 0;
            this.xPosition = 0;
            this.yPosition = 0;
            this.fx = null;
            this.alphaLevel = PelvobexEffect.DEFAULT_OPACITY_LEVEL;
        }

        public List<LumyPublishSnip> getSnips() {
            return this.snips;
        }
    }

    /**
     * Generates a key that identifies a lumy throughout its lifetime.
     */
    public static class ProcessLocalKey {
        /**
         * Concatenates a device id, the current timestamp and a random number, then hashes the
         * text with SHA-256, so two calls on one device differ whenever the timestamp or the
         * random part differs.
         */
        public static String generateUniqueKey(Context context, String userDeviceToken) {
            String timeStamp = DateUtils.getCurrentTimeStamp();
            String devUniqueId ;
            try {
                devUniqueId = DeviceInfo.getDeviceUniqueId(context, false); // only "standard" ids
                // The empty-id branch and the catch both end with the user device token, so the
                // first part of the key material is the same whichever way reading the id fails.
                if (devUniqueId == null || devUniqueId.equals("")) {
                    // no device id available, fall back on the user device token
                    devUniqueId = userDeviceToken;
                }
            } catch(Exception e) {

                // the device id could not be read, fall back on the user device token
                devUniqueId = userDeviceToken ;
            }

            // nextInt(10000) returns 0 to 9999, so adding 1 gives 1 to 10000.
            int randInt = (new Random()).nextInt(10000) + 1;
            // For device id D, timestamp T and random 42, the hashed text is D followed by T
            // followed by 42, with no separator between the parts.
            String keyMaterial = devUniqueId + timeStamp + randInt;
            return HashEncryption.SHA2.sha256(keyMaterial);
        }
    }
}
