/*
 * Loads images with a Picasso instance owned by this loader. A uri starting with "/" loads as a
 * file and anything else as a URI string. View loads add an optional placeholder and
 * transformation, and on success report the view's bitmap to the listener. Bitmap loads keep their
 * Target in a set until Picasso calls back, and start on the UI thread.
 */
package com.pelvobex.core.images.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pelvobex.core.PelvobexCore;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The image loader on Picasso.
 */
public class PicassoImageLoader implements IImageLoader {

    /**
     * Built per loader from the given context rather than taken from a shared singleton.
     */
    private final Picasso picasso;
    /** Picasso keeps targets weakly; these stay until their load ends. */
    private final Set<Target> pendingTargets = new HashSet<>();

    public PicassoImageLoader(Context context) {
        picasso = new Picasso.Builder(context).build();
    }

    private RequestCreator request(String uri) {
        // For example, "/sdcard/a.png" loads through the File overload and an http URL through the
        // String overload; a null uri also takes the String overload.
        return uri != null && uri.startsWith("/") ? picasso.load(new File(uri)) : picasso.load(uri);
    }

    @Override
    public void asyncLoad(ImageView imageView, String uri, int placeholderResId) {
        asyncLoad(imageView, uri, placeholderResId, null, null);
    }

    @Override
    public void asyncLoad(ImageView imageView, String uri, int placeholderResId, Transformation transformation) {
        asyncLoad(imageView, uri, placeholderResId, transformation, null);
    }

    @Override
    public void asyncLoad(final ImageView imageView, final String uri, int placeholderResId, Transformation transformation,
                          final AsyncImageViewLoadingListener listener) {
        RequestCreator request = request(uri);
        // Zero means no placeholder; any other value is used as a drawable resource id.
        if (placeholderResId != 0) {
            request.placeholder(placeholderResId);
        }
        if (transformation != null) {
            request.transform(transformation);
        }
        request.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    // The bitmap is read back from the view once Picasso reports success. A
                    // drawable that is not a BitmapDrawable is reported as a null bitmap.
                    Drawable drawable = imageView.getDrawable();
                    listener.onLoadingComplete(uri, imageView,
                            drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null);
                }
            }

            @Override
            public void onError() {
                // the placeholder stays
            }
        });
    }

    @Override
    public void asyncLoadBitmap(final String uri, final AsyncBitmapLoadingListener listener) {
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Dropping the target on both success and failure releases the strong reference
                // once Picasso is done with it.
                pendingTargets.remove(this);
                listener.onLoadingComplete(null, bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                pendingTargets.remove(this);
                listener.onLoadingComplete(new Exception("Cannot load the image"), null);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso takes its targets on the UI thread
        PelvobexCore.runOnUiThread(null, new Runnable() {
            @Override
            public void run() {
                // The add runs before into(), in the same runnable, so the target is held before
                // Picasso can call back and remove it.
                pendingTargets.add(target);
                request(uri).into(target);
            }
        });
    }
}
