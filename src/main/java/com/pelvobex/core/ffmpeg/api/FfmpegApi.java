/*
 * Runs an ffmpeg command on a new thread named "ffmpeg". The thread uses the command's own working
 * folder if it has one, otherwise the core's ffmpeg folder. It puts the program name in front of
 * the arguments and passes the line to the native loader. On that worker thread, the handler hears
 * onStart first, then either onError or onSuccess.
 */
package com.pelvobex.core.ffmpeg.api;

import android.content.Context;

import com.netcompss.loader.LoadJNI;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.ffmpeg.cmds.FfmpegCommand;

import java.io.File;

/**
 * Runs each command through ffmpeg4android's loader on a worker thread.
 */
public class FfmpegApi implements IFfmpegApi {

    @Override
    public void runCommand(final Context context, final FfmpegCommand command, final FfmpegCommandHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File workDir = command.getWorkingDir() != null ? command.getWorkingDir() : PelvobexCore.getInstance(context).getFfmpegWorkDir();
                workDir.mkdirs();
                String[] arguments = command.getArguments();
                // The arguments leave out the program name, so the line is one slot longer; e.g.
                // {"-y","-i","a.mp4"} becomes {"ffmpeg","-y","-i","a.mp4"}.
                String[] commandLine = new String[arguments.length + 1];
                commandLine[0] = "ffmpeg";
                System.arraycopy(arguments, 0, commandLine, 1, arguments.length);
                handler.onStart(command.toString());
                try {
                    new LoadJNI().run(commandLine, workDir.getAbsolutePath(), context);
                } catch (Exception e) {
                    handler.onError(e.getMessage(), e);
                    return;
                }
                handler.onSuccess(command.toString());
            }
        }, "ffmpeg").start();
    }
}
