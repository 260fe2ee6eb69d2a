package com.pelvobex.core.lumys;

import android.content.Context;

import java.io.File;
import java.util.Date;

/**
 * Where a live lumy's video and thumb live on the device: named as photo lumys are, with their
 * own prefix. Its share id is the creation date in milliseconds, as text.
 */
public class LiveLumyHelper {

    private static final LiveLumyHelper instance = new LiveLumyHelper();
    private final PhotoLumyHelper files = new PhotoLumyHelper("livelumy_");

    public static LiveLumyHelper getInstance() {
        return instance;
    }

    public File getLocalFile(Context context, Date date) {
        return files.getLocalFile(context, date);
    }

    public File getThumbFile(Context context, File video) {
        return files.getThumbFile(context, video);
    }

    public String giveNewShareId(Date date) {
        return String.valueOf(files.giveNewShareId(date));
    }
}
