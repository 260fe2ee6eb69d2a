/*
 * Decodes a picked picture and, when its smaller side is larger than LUMY_SIDE, scales it so that
 * side becomes LUMY_SIDE. It saves the result as a PNG in the core's resizing temp folder and
 * returns the copy's path and final size. Each getInstance call makes a new adapter, and each call
 * names a new file after the current time.
 */
package com.pelvobex.core.images.chooser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ealib.graphics.BitmapUtils;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.images.chooser.dimens.BitmapPrevision;

import java.io.File;
import java.io.IOException;

/**
 * Makes a picked picture ready for the editor: a working copy, scaled down so that its smaller
 * side is 640 when it is larger.
 */
public class ImageDimensionsAdapter {

    static final int LUMY_SIDE = 640;
    private final Context context;

    private ImageDimensionsAdapter(Context context) {
        this.context = context;
    }

    public static ImageDimensionsAdapter getInstance(Context context) {
        return new ImageDimensionsAdapter(context);
    }

    public BitmapPrevision applyAdaptFilters(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // BitmapFactory returns null for a file it cannot decode, and this turns that into an
        // IOException.
        if (bitmap == null) {
            throw new IOException("Not an image: " + path);
        }
        int smaller = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (smaller > LUMY_SIDE) {
            // For 1280x960 the smaller side is 960 and the scale is 640/960 ≈ 0.667, giving
            // 853x640. Math.max stops float rounding from taking either side below 640.
            float scale = (float) LUMY_SIDE / smaller;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(LUMY_SIDE, Math.round(bitmap.getWidth() * scale)),
                    Math.max(LUMY_SIDE, Math.round(bitmap.getHeight() * scale)), true);
        }
        File copy = new File(PelvobexCore.getInstance(context).getGalleyPickResizingImagesTmpDir(),
                "picked" + System.currentTimeMillis() + ".png");
        BitmapUtils.saveBitmap(copy, bitmap, Bitmap.CompressFormat.PNG, 100);
        return new BitmapPrevision(copy.getAbsolutePath(), bitmap.getWidth(), bitmap.getHeight());
    }
}
