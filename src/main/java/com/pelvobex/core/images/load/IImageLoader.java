/*
 * Declares the image-loading contract. Three view loads differ in whether a transformation and a
 * completion listener are passed. A bitmap load reports through its listener with an exception
 * slot and a bitmap slot.
 */
package com.pelvobex.core.images.load;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

/**
 * Loads images (URLs or local paths) into views or as bitmaps, off the UI thread.
 */
public interface IImageLoader {

    interface AsyncImageViewLoadingListener {
        void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage);
    }

    interface AsyncBitmapLoadingListener {
        void onLoadingComplete(Exception e, Bitmap loadedImage);
    }

    void asyncLoad(ImageView imageView, String uri, int placeholderResId);

    void asyncLoad(ImageView imageView, String uri, int placeholderResId, Transformation transformation);

    void asyncLoad(ImageView imageView, String uri, int placeholderResId, Transformation transformation,
                   AsyncImageViewLoadingListener listener);

    void asyncLoadBitmap(String uri, AsyncBitmapLoadingListener listener);
}
