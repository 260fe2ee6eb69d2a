/*
 * Caches a list row's views in package-private fields so the adapter looks them up once per row
 * and reuses them on each bind.
 */
package pelvobex.com.effectssdk.frags.fxlist;

import android.widget.ImageView;
import android.widget.TextView;

@Deprecated
public class RemoteEffectViewHolder {
    ImageView imgIcon;
    TextView fxDisplayNameTextView;
    TextView fxLogicalNameTextView;
    TextView downloadTextView;
    TextView downloadedTextView;
    TextView downloadingTextView;
    TextView fxTotalUseCount;
}
