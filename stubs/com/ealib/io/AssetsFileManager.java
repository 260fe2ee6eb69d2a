/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.io;

import android.content.Context;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The app's assets. */
public class AssetsFileManager {

    private final Context context;

    private AssetsFileManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AssetsFileManager getInstance(Context context) {
        return new AssetsFileManager(context);
    }

    public InputStream getInputStream(String assetName) throws IOException {
        return context.getAssets().open(assetName);
    }

    public String getFileContent(String assetName) throws IOException {
        try (InputStream in = getInputStream(assetName)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
