package com.pelvobex.core.ffmpeg.cmds;

import java.io.File;

/**
 * One ffmpeg run: its arguments (after the program's name) and the folder it works in.
 */
public abstract class FfmpegCommand {

    private File workingDir;

    public abstract String[] getArguments();

    public File getWorkingDir() {
        return workingDir;
    }

    public void setWorkingDir(File workingDir) {
        this.workingDir = workingDir;
    }

    @Override
    public String toString() {
        return "ffmpeg " + String.join(" ", getArguments());
    }
}
