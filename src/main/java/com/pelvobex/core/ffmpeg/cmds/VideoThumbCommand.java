package com.pelvobex.core.ffmpeg.cmds;

import java.io.File;

/**
 * Writes a video's first frame, scaled to width x height, as an image.
 */
public class VideoThumbCommand extends FfmpegCommand {

    private final String[] arguments;

    public VideoThumbCommand(File video, File thumb, int width, int height) {
        arguments = new String[]{"-y", "-i", video.getAbsolutePath(), "-frames:v", "1",
                "-vf", "scale=" + width + ":" + height, "-f", "image2", thumb.getAbsolutePath()};
    }

    @Override
    public String[] getArguments() {
        return arguments;
    }
}
