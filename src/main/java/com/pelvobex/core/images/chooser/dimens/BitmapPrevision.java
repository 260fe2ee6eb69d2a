package com.pelvobex.core.images.chooser.dimens;

/**
 * A picture made ready for the editor: its file and its size.
 */
public class BitmapPrevision {

    private final String localPath;
    private final int width;
    private final int height;

    public BitmapPrevision(String localPath, int width, int height) {
        this.localPath = localPath;
        this.width = width;
        this.height = height;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
