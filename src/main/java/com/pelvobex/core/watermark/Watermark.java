package com.pelvobex.core.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ealib.graphics.BitmapUtils;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.R;
import com.netcompss.loader.LoadJNI;

import java.io.File;

public class Watermark {


    /**
     * Overlays the watermark drawable on the video and replaces myVideo in place. Failures are
     * only logged, and myVideo is then left as it was.
     */
    public static void addLogoToVideo(File myVideo, Context context) {
        File watermarkFile = new File(PelvobexCore.getInstance(context).getCropTmpImagesSdDirFile().getAbsolutePath() + "/watermark.png");
        File lumyWatermark = new File(PelvobexCore.getInstance(context).getCropTmpImagesSdDirFile().getAbsolutePath() + "/watermark.mp4");
        LoadJNI vk = new LoadJNI();
        try {
            watermarkFile.delete();
            // The logo PNG is rebuilt on every call, scaled to 480x480 without filtering.
            Bitmap correctSizedBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark), 480, 480, false);
            BitmapUtils.saveBitmap(watermarkFile, correctSizedBitmap, Bitmap.CompressFormat.PNG, 100);

            lumyWatermark.delete();
            // The overlay sits bottom right with a 2 px margin. For a 720x720 video and the
            // 480x480 logo, x = 720 - 480 - 2 = 238 and y = 238.
            String[] complexCommand = {"ffmpeg", "-y", "-i", myVideo.getAbsolutePath(),
                            "-vf",
                            "movie=" + watermarkFile.getAbsolutePath() + " [watermark]; [in][watermark] overlay=main_w-overlay_w-2:main_h-overlay_h-2 [out]"
                            , "-strict",
                            "experimental",
                            "-preset",
                            "ultrafast",
                            lumyWatermark.getAbsolutePath()};

            vk.run(complexCommand, PelvobexCore.getInstance(context).getCropTmpImagesSdDirFile().getAbsolutePath(), context.getApplicationContext());
            // Deleting first frees the path, because renameTo onto an existing file is platform
            // dependent. A run that made no file leaves the video.
            if (lumyWatermark.exists()) {
                myVideo.delete();
                lumyWatermark.renameTo(myVideo);
            }
        } catch (Throwable e) {
            Log.e("test", "vk run exception.", e);
        }
    }

}
