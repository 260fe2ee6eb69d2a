/*
 * Stand-in for the OpenCV renderer, which is not rebuilt: createLumy writes a short video of the
 * base picture and its thumb, through Debian's ffmpeg, so that the on-device path runs to its end.
 * The effects are not drawn, nor is the watermark.
 */
package com.pelvobex.opencv;

import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordLumy {

    private final List<LumyFx> lumysFx = new ArrayList<>();
    private File outFile;
    private boolean watermark;

    public void setOutFile(File outFile) {
        this.outFile = outFile;
    }

    public List<LumyFx> getLumysFx() {
        return lumysFx;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public void createLumy(File watermarkFile, File baseImage, File thumbFile) throws Exception {
        File dir = outFile.getParentFile();
        dir.mkdirs();
        thumbFile.getParentFile().mkdirs();
        new LoadJNI().run(new String[]{"ffmpeg", "-y", "-loop", "1", "-i", baseImage.getAbsolutePath(), "-t", "2",
                "-vf", "scale=640:640", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                outFile.getAbsolutePath()}, dir.getAbsolutePath(), null);
        new LoadJNI().run(new String[]{"ffmpeg", "-y", "-i", baseImage.getAbsolutePath(), "-vf", "scale=250:250",
                thumbFile.getAbsolutePath()}, dir.getAbsolutePath(), null);
    }
}
