/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.io;

import android.content.Context;

import java.io.File;

/** Files in the app's private storage. */
public class InternalFilesManager {

    private final File root;

    public InternalFilesManager(Context context) {
        root = context.getFilesDir();
    }

    public File getFile(String name) {
        return new File(root, name);
    }

    public File getFile(String name, String parentDirName) {
        return new File(new File(root, parentDirName), name);
    }

    public File createDir(String name) {
        File dir = getFile(name);
        dir.mkdirs();
        return dir;
    }

    public static boolean isDirEmpty(File dir) {
        String[] names = dir.list();
        return names == null || names.length == 0;
    }
}
