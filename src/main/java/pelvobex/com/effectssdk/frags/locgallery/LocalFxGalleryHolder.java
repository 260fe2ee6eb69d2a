/*
 * Caches one gallery row's preview image and name views for the adapter.
 */
package pelvobex.com.effectssdk.frags.locgallery;

import android.widget.ImageView;
import android.widget.TextView;

public class LocalFxGalleryHolder {
    ImageView fxPreviewImageView;
    TextView displayNameTextView;
}
