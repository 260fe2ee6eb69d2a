/*
 * Stand-in for ffmpeg4android's loader (its native library can't be had here): it runs Debian's
 * ffmpeg (or the program the system property "ffmpeg4android.binary" names) with the given
 * arguments in the given folder, and fails when ffmpeg fails.
 */
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class LoadJNI {

    /** args[0] is the program's name ("ffmpeg"); the rest are its arguments. */
    public void run(String[] args, String workDir, Context context) throws Exception {
        File dir = new File(workDir);
        dir.mkdirs();
        File log = new File(dir, "vk.log");
        String[] command = Arrays.copyOf(args, args.length);
        command[0] = System.getProperty("ffmpeg4android.binary", "ffmpeg");
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                .redirectOutput(log).start();
        int exit = process.waitFor();
        if (exit != 0) {
            String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            throw new RuntimeException("ffmpeg exited with " + exit + ": " + output.substring(Math.max(0, output.length() - 500)));
        }
    }
}
