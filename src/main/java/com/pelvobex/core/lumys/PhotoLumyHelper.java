package com.pelvobex.core.lumys;

import android.content.Context;

import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.models.MyLumyLocalCache;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where a photo lumy's video and thumb live on the device. A lumy's share id is its creation
 * date in milliseconds, and its file is named after that date.
 */
public class PhotoLumyHelper {

    private static final PhotoLumyHelper instance = new PhotoLumyHelper("lumy_");
    private final String prefix;

    protected PhotoLumyHelper(String prefix) {
        this.prefix = prefix;
    }

    public static PhotoLumyHelper getInstance() {
        return instance;
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ROOT);
    }

    public File getLocalFile(Context context, Date date) {
        return new File(PelvobexCore.getInstance(context).getLumysCacheDirFile(), prefix + format().format(date) + ".mp4");
    }

    public File getThumbFile(Context context, File video) {
        return new File(PelvobexCore.getInstance(context).getMyLumysThumbsCacheDirFile(), video.getName().replace(".mp4", ".png"));
    }

    public Long giveNewShareId(Date date) {
        return date.getTime();
    }

    /** The lumy saved in this file, its share id and date read from the file's name. */
    public MyLumyLocalCache createInstanceFromLocalFile(Context context, File localFile) throws ParseException {
        String name = localFile.getName();
        Date date = format().parse(name.substring(prefix.length(), name.length() - ".mp4".length()));
        MyLumyLocalCache lumy = new MyLumyLocalCache();
        lumy.setShareId(giveNewShareId(date));
        lumy.setShareDate(date.getTime());
        lumy.setVideoUrl(localFile.getAbsolutePath());
        lumy.setThumbImageUrl(getThumbFile(context, localFile).getAbsolutePath());
        lumy.setLumyProcessCompleted(true);
        lumy.setLumyCreationSuccess(true);
        return lumy;
    }
}
