package com.pelvobex.app.frags.getinspired.detail;

import android.net.Uri;

import com.ealib.download.content.pack.PackagedDownloadableContent;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pelvobex.com.effectssdk.models.PelvobexEffect;

/**
 * Grid entry holding a drawable resource id. It extends PelvobexEffect so it can be used wherever an
 * effect model is expected.
 */
public class GetInspiredImage extends PelvobexEffect implements Cloneable,PackagedDownloadableContent, Serializable {

    @SerializedName("imageId")
    private int imageId;

    /**
     * transient keeps this out of Java serialization and Gson, so it is null after
     * deserialization.
     */
    private transient Uri remoteUri;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    @Override
    public String getContentId() {
        return null;
    }

}
