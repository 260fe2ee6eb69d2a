/*
 * Describes one downloadable effect. Its id, name, version, counters and usability come from JSON,
 * and everything else is derived from the name and id. As downloadable content it names a zip to
 * fetch from the backend, a temporary file on external storage to hold it, and an internal
 * directory where it is unpacked. The frame, audio and preview paths all resolve under that
 * unpacked directory. Frames are PNG files named by the effect name and a zero-padded index, and
 * they are decoded at a reduced size for the screen.
 */
package pelvobex.com.effectssdk.models;

import com.pelvobex.core.service.RetrofitFactory;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.ealib.download.content.pack.IContentDownloadUnpackager;
import com.ealib.download.content.pack.PackagedDownloadableContent;
import com.ealib.graphics.BitmapUtils;
import com.ealib.io.InternalFilesManager;
import com.ealib.io.SDFileManager;
import com.ealib.utils.DisplayUtils;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import pelvobex.com.effectssdk.core.EffectsSDK;

public class PelvobexEffect implements Cloneable, PackagedDownloadableContent, Serializable {
    /**
     * Filled with the name and then the padded index; with DIGITS_PADDING the index format becomes
     * "%05d".
     */
    private static final String FRAME_TEMPLATE = "%s_%s.png";
    private static final String DIGITS_PADDING = "5";

    @SerializedName("effectId")
    private Long effectId;

    @SerializedName("effectName")
    private String name;

    @SerializedName("effectVersion")
    private Long version;

    @SerializedName("effectUseCounter")
    private Long totalUseCount;

    private Long userUseCount;

    private String displayName;

    /**
     * The JSON key "audioFx" fills this flag, while isAudioLumy below checks for the unpacked
     * audio file instead.
     */
    @SerializedName("audioFx")
    private boolean audioLumy;

    @SerializedName("usability")
    private PelvobexEffectUsability usability;

    public static final int DEFAULT_FPS = 25;
    public static final int FX_FRAMES_NUMBER = 175;
    /**
     * 175 frames at 25 fps gives 175 * 1000 / 25 = 7000 ms.
     */
    public static final int FX_ANIMATION_DURATION_MILLISECS = FX_FRAMES_NUMBER * 1000 / DEFAULT_FPS;
    public static final float DEFAULT_OPACITY_LEVEL = 80;

    private transient Uri remoteUri;

    public Long getEffectId() {
        return effectId;
    }

    public void setEffectId(Long effectId) {
        this.effectId = effectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getTotalUseCount() {
        return totalUseCount;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public PelvobexEffectUsability getUsability() {
        return usability;
    }

    public void setUsability(PelvobexEffectUsability usability) {
        this.usability = usability;
    }

    @Override
    public boolean equals(Object o) {

        boolean res = false;

        // Effects match by id value only; if either id is null the result stays false.
        if (o != null && o instanceof PelvobexEffect) {
            PelvobexEffect other = (PelvobexEffect) o;
            if (other.getEffectId() != null && getEffectId() != null) {
                res = getEffectId().longValue() == other.getEffectId().longValue();
            }
        }

        return res;
    }

    @Override
    public String toString() {
        return displayName;
    }

    //region PackagedDownloadableContent methods
    @Override
    public IContentDownloadUnpackager getContentUnpackagerInstance(Context context) {
        return IContentDownloadUnpackager.Zip.getDefaultZip4jInstance(context);
    }

    @Override
    public String getContentId() {
        // Needs effectId to be set; the id also serves as the file name of both the downloaded zip
        // and the unpacked directory.
        return effectId.toString();
    }

    @Override
    public File getLocalDestinationFile(Context context) {
        return SDFileManager.getFile(effectId.toString(), EffectsSDK.SD_TMP_FX_ZIP_DESTINATION_DIR);
    }

    @Override
    public Uri getRemoteUri(Context context) {
        // The zip is fetched from the backend root plus the effect name, e.g. "rain" gives the
        // root followed by "rain.zip".
        return Uri.parse(RetrofitFactory.getBackendUrl() + getName() + ".zip");
    }

    @Override
    public File getUnpackagedLocalDestinationFile(Context context) {
        InternalFilesManager fileManager = new InternalFilesManager(context);
        return fileManager.getFile(effectId.toString(), EffectsSDK.FXS_INTERNAL_DIR_NAME);
    }
    //endregion

    public boolean isAudioLumy(Context context) {
        // True only after the effect has been unpacked with its audio track present.
        return getAudio(context).exists();
    }

    //region Implementations of getters
    public File getAudio(Context context) {
        // Lives in the unpacked directory as the effect name plus ".aac", e.g. "rain.aac".
        return new File(getUnpackagedLocalDestinationFile(context), getName() + ".aac");
    }

    public String getEffectDetailsImageUrl() {
        String url = RetrofitFactory.getBackendUrl() + "fx_previews/" + name
                + ".png";
        return url;
    }

    public String getEffectDetailsVideoUrl() {
        String url = RetrofitFactory.getBackendUrl() + "fx_previews/" + name
                + ".mp4";
        return url;
    }

    public String getListItemImageUrl() {
        String url = RetrofitFactory.getBackendUrl() + "imgs/elements/fx_icons/" + name
                + ".png";
        return url;
    }

    public String getFrameNameAtIndex(int frameIndex) {
        String fxName = getName();
        // Pads the index with zeros to five digits: "rain" with index 7 gives "rain_00007.png".
        // Indexes over 99999 simply come out wider.
        String formatNumberProgression = String.format("%0" + DIGITS_PADDING + "d", frameIndex);
        String res = String.format(FRAME_TEMPLATE, fxName, formatNumberProgression);
        return res;
    }

    public String getFrameProgressionTemplate() {
        return getName() + "_%5d.png";
    }

    public String getLocalIconName() {
        return name + "@2x.png";
    }
    //endregion

    //region Helper Methods
    public File getUnpackagedLocalFramesDir(Context context) {
        File unpackagedLocalDestinationFile = getUnpackagedLocalDestinationFile(context);
        // Frames sit in a subdirectory named after the effect, inside the id-named unpacked
        // directory.
        File dirFrames = new File(unpackagedLocalDestinationFile, getName());
        return dirFrames;
    }

    public File getPreviewImageFile(Activity activity) {
        File unpackagedLocalDir = getUnpackagedLocalDestinationFile(activity);
        String localIconName = getLocalIconName();
        File previewImage = new File(unpackagedLocalDir, localIconName);
        return previewImage;
    }

    public Bitmap getBitmapAtIndex(Activity activity, int frameIndex) throws IOException {
        File unpackagedLocalFramesFile = getUnpackagedLocalFramesDir(activity);
        String pathName = unpackagedLocalFramesFile.getAbsolutePath() + "/" + getFrameNameAtIndex(frameIndex);
        // Frame files are taken to be 640 by 640 pixels; these sizes feed only the sample size
        // calculation.
        int bitmapFileHeight = 640;
        int bitmapFileWidth = 640;
        BitmapFactory.Options bitmapOptions = getBitmapOptions(activity, bitmapFileHeight, bitmapFileWidth);
        // Returns null if the file is missing or cannot be decoded, as BitmapFactory.decodeFile
        // does.
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, bitmapOptions);
        return bitmap;
    }

    @NonNull
    private BitmapFactory.Options getBitmapOptions(Activity activity, int bitmapFileHeight, int bitmapFileWidth) {
        int displayPxWidth = DisplayUtils.getDisplayPxWidth(activity);
        // Targets half the display width, capped at the file width: a 1080 px display gives 540,
        // while a 1440 px display gives 720, which is capped to 640. The target is square, like
        // the frames.
        int reducedBitmapWidthInt = displayPxWidth / 2 > bitmapFileWidth ? bitmapFileWidth
                : displayPxWidth / 2;
        int reducedBitmapHeightInt = reducedBitmapWidthInt;
        BitmapFactory.Options bitmapFactoryOptionsCreate = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, which halves frame
        // memory.
        bitmapFactoryOptionsCreate.inPreferredConfig = Bitmap.Config.RGB_565;
        // The sample size from BitmapUtils tells the decoder how far to shrink the 640 px frame
        // toward the target.
        int calculateInSampleSize = BitmapUtils.calculateInSampleSize(bitmapFileHeight, bitmapFileWidth,
                reducedBitmapWidthInt, reducedBitmapHeightInt);
        bitmapFactoryOptionsCreate.inSampleSize = calculateInSampleSize;
        return bitmapFactoryOptionsCreate;
    }

    //endregion

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int hashCode() {
        // Uses the id's hash so it agrees with equals; without an id it falls back to the identity
        // hash.
        return effectId != null ? getEffectId().hashCode() : super.hashCode();
    }
}
