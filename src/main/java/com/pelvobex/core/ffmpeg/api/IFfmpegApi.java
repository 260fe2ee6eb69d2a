package com.pelvobex.core.ffmpeg.api;

import android.content.Context;

import com.pelvobex.core.ffmpeg.cmds.FfmpegCommand;

/**
 * Runs ffmpeg commands off the calling thread; the handler hears from the worker thread.
 */
public interface IFfmpegApi {

    interface FfmpegCommandHandler {
        void onStart(String outputMessages);

        void onProgress(String outputMessages);

        void onSuccess(String successMessages);

        void onError(String errorMessages, Exception e);
    }

    void runCommand(Context context, FfmpegCommand command, FfmpegCommandHandler handler);
}
