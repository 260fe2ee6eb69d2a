/*
 * Groups the five views of one market category row; the adapter finds them by id and refills them
 * for each category.
 */
package pelvobex.com.effectssdk.frags.market;

import android.widget.ImageView;
import android.widget.TextView;

public class FxCategoryViewHolder
{
    ImageView fxCategoryImageView;
    TextView fxCategoryDisplayNameView;
    TextView numberOfFxsInCategoryView;
    ImageView fxCategoryOperationInProgressView;
    TextView fxCategoryOperationTextView;
}
