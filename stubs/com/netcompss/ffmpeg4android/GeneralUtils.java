/*
 * Stand-in for ffmpeg4android's helpers: a command line split into its arguments.
 */
package com.netcompss.ffmpeg4android;

public class GeneralUtils {

    public static String[] utilConvertToComplex(String commandLine) {
        return commandLine.trim().split("\\s+");
    }
}
