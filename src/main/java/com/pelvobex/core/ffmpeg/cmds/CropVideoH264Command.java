package com.pelvobex.core.ffmpeg.cmds;

/**
 * Crops a width x height rectangle at (x, y) out of a video and encodes it as H.264.
 */
public class CropVideoH264Command extends FfmpegCommand {

    private final String[] arguments;

    public CropVideoH264Command(java.io.File input, java.io.File output, int width, int height, int x, int y) {
        arguments = new String[]{"-y", "-i", input.getAbsolutePath(),
                "-vf", "crop=" + width + ":" + height + ":" + x + ":" + y,
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "copy",
                output.getAbsolutePath()};
    }

    @Override
    public String[] getArguments() {
        return arguments;
    }
}
