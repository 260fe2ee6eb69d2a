/*
 * Keeps a process-wide static list of share ids whose probe is marked as running. Each method is
 * static synchronized, so a membership check and its add or remove cannot interleave with another
 * thread's call.
 */
package pelvobex.com.lumyseditor.publish.probe.exec;

import java.util.Vector;

/**
 * Utility that helps to keep running only one local thread per requested ProcessCreation Id
 */

public class LumyLocalProbesRunningRequestsManager {

    private static Vector<Long> shareIdsRunningThreadsList = new Vector<>();

    public static synchronized void setAsRunning(Long shareId) {
        // The contains check keeps each id in the list at most once.
        if(!shareIdsRunningThreadsList.contains(shareId))
            shareIdsRunningThreadsList.add(shareId);
    }

    public static synchronized boolean isRunning(Long shareId) {
        return shareIdsRunningThreadsList.contains(shareId);
    }

    public static synchronized void setAsCompleted(Long shareId) {
        // Vector.remove(Object) with a Long argument removes by value, not by index.
        if(shareIdsRunningThreadsList.contains(shareId))
            shareIdsRunningThreadsList.remove(shareId);
    }
}
