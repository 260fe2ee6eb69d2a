/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.graphics;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /** The largest power of two that keeps the decoded image at least as large as asked. */
    public static int calculateInSampleSize(int srcHeight, int srcWidth, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (srcHeight > reqHeight || srcWidth > reqWidth) {
            int halfHeight = srcHeight / 2;
            int halfWidth = srcWidth / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static int byteSizeOf(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    public static void saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("Cannot write " + file);
            }
        }
    }

    /** The size that fits the bitmap into the given box, keeping its proportions. */
    public static ResizedBitmapPreview getResizedPreview(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return new ResizedBitmapPreview(Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
    }

    public static class ResizedBitmapPreview {
        private final int finalWidth;
        private final int finalHeight;

        ResizedBitmapPreview(int finalWidth, int finalHeight) {
            this.finalWidth = finalWidth;
            this.finalHeight = finalHeight;
        }

        public int getFinalWidth() {
            return finalWidth;
        }

        public int getFinalHeight() {
            return finalHeight;
        }
    }
}
