/*
 * Converts a video file to a GIF by building an ffmpeg command line and running it through the
 * ffmpeg4android LoadJNI loader, with the core's crop temp images directory as its working folder.
 */
package com.pelvobex.core.gif;

import android.content.Context;
import android.util.Log;

import com.pelvobex.core.PelvobexCore;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;

public class Video2Gif {

    /**
     * Converts to a GIF at 15 fps, forced to 320x320, and overwrites dest because of -y. A failure
     * is logged and answers false.
     */
    public static boolean convertVideo(File myVideo, File dest, Context context) {
        LoadJNI vk = new LoadJNI();
        try {
            StringBuffer convert2gif = new StringBuffer();
            convert2gif.append("ffmpeg ");
            convert2gif.append("-y -i " + myVideo.getAbsolutePath() + " ");
            convert2gif.append("-r 15 ");
            convert2gif.append("-pix_fmt rgb24 ");
            convert2gif.append("-vf scale=320:320 ");
            convert2gif.append(dest.getAbsoluteFile());
            // utilConvertToComplex splits the single command string into an argument array before
            // the native run. A failure there or inside ffmpeg lands in the catch.
            vk.run(GeneralUtils.utilConvertToComplex(convert2gif.toString()), PelvobexCore.getInstance(context).getCropTmpImagesSdDirFile().getAbsolutePath(), context);
            Log.i("test", "ffmpeg4android finished successfully");
            return true;
        } catch (Throwable e) {
            Log.e("test", "vk run exception.", e);
            return false;
        }
    }
}
