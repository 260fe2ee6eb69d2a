/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.io;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/** Files on the shared external storage. */
public class SDFileManager {

    public static File getFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    public static File getFile(String name, String parentDirName) {
        return new File(getFile(parentDirName), name);
    }

    public static void createDir(File dir) throws IOException {
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Cannot create " + dir);
        }
    }

    /** Keeps the gallery from listing the folder's media. */
    public static void createNomediaFile(File dir) throws IOException {
        dir.mkdirs();
        new File(dir, ".nomedia").createNewFile();
    }
}
