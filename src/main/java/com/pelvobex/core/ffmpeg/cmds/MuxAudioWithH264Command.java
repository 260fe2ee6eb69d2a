package com.pelvobex.core.ffmpeg.cmds;

/**
 * Muxes audio tracks into an H.264 video, with the arguments its caller prepared.
 */
public class MuxAudioWithH264Command extends FfmpegCommand {

    private final String[] arguments;

    public MuxAudioWithH264Command(String[] arguments) {
        this.arguments = arguments;
    }

    @Override
    public String[] getArguments() {
        return arguments;
    }
}
