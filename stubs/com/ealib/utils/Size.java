/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.utils;

public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
