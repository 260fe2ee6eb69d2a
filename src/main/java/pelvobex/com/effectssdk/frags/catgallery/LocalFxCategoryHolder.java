/*
 * Holds one gallery cell's image, name and index views, filled by createHolderInstance.
 */
package pelvobex.com.effectssdk.frags.catgallery;

import android.widget.ImageView;
import android.widget.TextView;

public class LocalFxCategoryHolder {
        ImageView categoryImageView;
        TextView displayNameTextView;
        TextView currentSelectedFxIndexTextView;
    }
