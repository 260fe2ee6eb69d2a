/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.io;

import java.io.Closeable;
import java.io.IOException;

public class FileManager {

    public static void releaseInputStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
        }
    }
}
