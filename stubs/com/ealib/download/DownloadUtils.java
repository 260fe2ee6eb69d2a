/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.download;

public class DownloadUtils {

    public static class DownloadResult {
        public enum Status {
            SUCCESS, FAILED
        }
    }
}
