/*
 * Binds category wrappers to square gallery cells and turns taps into effect selections. The
 * constructor builds one pick strategy per category name. fillHolderWithModel sets each cell's
 * name, effect count, highlight color, image and click handler. Tapping a normal cell clears the
 * highlight on every preview image in the gallery container and highlights the tapped one. It then
 * asks that category's strategy for an effect and shows its position. Finally it records the
 * effect as the last selection, exposed to strategies through LastTappedFxProvider, and posts two
 * EventBus events. The "see all" cell routes to the effects list instead.
 */
package pelvobex.com.effectssdk.frags.catgallery;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ealib.utils.DimensUtils;
import com.ealib.view.DisplayDinamicDimens;
import com.ealib.view.ViewUtils;
import com.ealib.view.lists.HolderArrayAdapter;
import com.pelvobex.core.PelvobexCore;
import com.pelvobex.core.ui.AnimationUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pelvobex.com.effectssdk.R;
import pelvobex.com.effectssdk.events.gallery.FxCategoryTapEvent;
import pelvobex.com.effectssdk.events.gallery.LocalEffectSelectedEvent;
import pelvobex.com.effectssdk.frags.EffectsListFragment;
import pelvobex.com.effectssdk.frags.LocalCategoriesFxGalleryFragment;
import pelvobex.com.effectssdk.frags.catgallery.pick.StaticSequenceFxPickStrategy;
import pelvobex.com.effectssdk.models.PelvobexEffect;

public class LocalFxCategoryArrayAdapter extends HolderArrayAdapter<LocalFxCategoryHolder, FxCategoryGalleryItemWrapper> implements FxCategoryGalleryItemWrapper.LastTappedFxProvider {


    /**
     * These are color resource ids, resolved through the activity's resources each time a
     * background is set.
     */
    private static final int itemSelectedColor = R.color.pelvobex_color_blue;
    private static final int itemNotSelectedColor = R.color.black_75_opacity;

    /**
     * Keyed by category name; with duplicate names a later category's strategy replaces the
     * earlier one, so both cells share it.
     */
    private Map<String, FxCategoryGalleryItemWrapper.FxPickStrategy> pickStrategiesForFxCategories;

    /**
     * Container whose descendants resetAllViewsBackground scans to clear highlights from all
     * visible cells.
     */
    private ViewGroup navigationGalleryTwoWayGridview;
    private Activity activity;
    /**
     * Null until the first tap on a category that has local effects.
     */
    private PelvobexEffect lastSelectedFx;


    public LocalFxCategoryArrayAdapter(Activity activity, ViewGroup navigationGalleryTwoWayGridview, FxCategoryGalleryItemWrapper[] data) {
        super(activity, R.layout.effects_categories_local_item_template, data);

        this.navigationGalleryTwoWayGridview = navigationGalleryTwoWayGridview;
        this.activity = activity;

        this.pickStrategiesForFxCategories = new HashMap<String, FxCategoryGalleryItemWrapper.FxPickStrategy>();
        // Strategies are built once from the data given here; each gets this adapter as its
        // LastTappedFxProvider.
        generateFxsPickingStrategies(data);

    }

    private void generateFxsPickingStrategies(FxCategoryGalleryItemWrapper[] data) {

        if (data != null) {

            for (int i = 0; i < data.length; i++) {

                FxCategoryGalleryItemWrapper current = data[i];
                // A separate strategy instance is created for each category.
                FxCategoryGalleryItemWrapper.FxPickStrategy pickStrategy = new StaticSequenceFxPickStrategy(this);


                this.pickStrategiesForFxCategories.put(current.getFxCategory().getCategoryName(), pickStrategy);
            }
        }
    }

    @Override
    protected void fillHolderWithModel(int position, View row, final FxCategoryGalleryItemWrapper model, final LocalFxCategoryHolder holder) {

        if(model != null) {
            if (model.getFxCategory() != null) {
                if (model.getFxCategory().getDisplayName() != null) {
                    holder.displayNameTextView.setText(model.getFxCategory().getDisplayName());
                }
            }


            // Binding always shows the total count; a tap later overwrites the same text view with
            // the picked effect's position.
            drawTotalFxsInTheCategory(holder, model);

            // The highlight is recomputed on every bind from lastSelectedFx, because a recycled
            // row keeps no color from an earlier click; the check uses the category's full effect
            // list.
            if(model.getFxCategory().getEffects().contains(lastSelectedFx) ) {
                holder.categoryImageView.setBackgroundColor(activity.getResources().getColor(itemSelectedColor));
            }else{
                holder.categoryImageView.setBackgroundColor(activity.getResources().getColor(itemNotSelectedColor));
            }

            // The "see all" cell uses its own preview drawable and only routes elsewhere; it
            // neither changes the selection nor posts events.
            if (model instanceof LocalCategoriesFxGalleryFragment.SeeAllFxCategoryGalleryItemWrapper) {

                final LocalCategoriesFxGalleryFragment.SeeAllFxCategoryGalleryItemWrapper dummyEffect = (LocalCategoriesFxGalleryFragment.SeeAllFxCategoryGalleryItemWrapper) model;

                Drawable previewDrawable = dummyEffect.getPreviewDrawable(activity);
                holder.categoryImageView.setImageDrawable(previewDrawable);

                holder.categoryImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PelvobexCore.getInstance(activity).getRouter().routeTo(EffectsListFragment.TAG, new Bundle());
                    }
                });


            }else {
                // The image shows a placeholder drawable while it loads remotely; the next call
                // starts the image's animation when it is an AnimationDrawable.
                PelvobexCore.getInstance(context).getImageLoader().asyncLoad(holder.categoryImageView, model.getFxCategory().getRemoteImageUrl(), R.drawable.wait_download_icon);
                AnimationUtils.Images.startAnimIfIsAnimationDrawable(holder.categoryImageView);

                holder.categoryImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //Reset all backgrounds
                        resetAllViewsBackground();

                        //Set current selected View background
                        view.setBackgroundColor(activity.getResources().getColor(itemSelectedColor));

                        // A category with no local effects only changes highlighting on tap:
                        // nothing is picked and no event is posted.
                        if (model.getLocalAvailableEffects() != null && model.getLocalAvailableEffects().size() > 0) {

                            String packName = model.getFxCategory().getCategoryName();
                            // Looked up by category name, the same key used when the strategies
                            // were generated.
                            FxCategoryGalleryItemWrapper.FxPickStrategy fxPickStrategy = pickStrategiesForFxCategories.get(packName);

                            PelvobexEffect pickedFx = fxPickStrategy.pickFx(model);


                            // indexOf returns -1 when the picked effect is not in the local list,
                            // which is then displayed as position 0.
                            int indexOfPickedFxInTheCategory = model.getLocalAvailableEffects().indexOf(pickedFx);
                            drawCurrentFxIndexInTheCategory(holder, indexOfPickedFxInTheCategory, model);

                            // Recorded before posting, so the next pickFx call and later rebinds
                            // see this choice.
                            lastSelectedFx = pickedFx;
                            //Post the local fx selected event
                            EventBus.getDefault().post(new LocalEffectSelectedEvent(pickedFx));
                            // Posted after the effect-selected event, naming the tapped category.
                            EventBus.getDefault().post(new FxCategoryTapEvent(model.getFxCategory()));
                        }
                    }
                });

            }

            //Compute the item width from the configured width factor
            float itemWidthFactor = DimensUtils.getFloat(activity, R.dimen.effects_gallery_item_width_factor);
            int dinamicWidth = DisplayDinamicDimens.adapter(activity).onView(holder.categoryImageView).dinamicWidth(itemWidthFactor).getDinamicWidth();

            //Use the computed width as height to get a square item
            DisplayDinamicDimens.adapter(activity).onView(holder.categoryImageView).height(dinamicWidth);

        }
    }

    private void drawTotalFxsInTheCategory(LocalFxCategoryHolder holder, FxCategoryGalleryItemWrapper model) {

        // The local effect count is the only argument to the format string.
        int size = model.getLocalAvailableEffects().size();
        String mess = context.getResources().getString(R.string.fxsdk_local_gallery_number_of_fxs_in_category_1par, size);


        holder.currentSelectedFxIndexTextView.setText(mess);

    }
    private void drawCurrentFxIndexInTheCategory(LocalFxCategoryHolder holder, int indexOfPickedFxInTheCategory, FxCategoryGalleryItemWrapper model) {

        int size = model.getLocalAvailableEffects().size();
        // Adds 1 to show a 1-based position: picking index 2 in a list of 5 passes 3 and 5 to the
        // format string.
        String mess = context.getResources().getString(R.string.fxsdk_local_gallery_index_of_fxs_in_category_2par, indexOfPickedFxInTheCategory+1, size);

        holder.currentSelectedFxIndexTextView.setText(mess);
    }

    /**
     * Only descendants with the preview image id are reset, so every cell's image returns to the
     * unselected color, including the one just tapped before it is re-highlighted.
     */
    private void resetAllViewsBackground() {

        ArrayList<View> allChildren = ViewUtils.getAllChildren(navigationGalleryTwoWayGridview);

        for (View view : allChildren) {
            if (view != null) {
                if (view.getId() == R.id.fxPreviewImageView) {
                    view.setBackgroundColor(activity.getResources().getColor(itemNotSelectedColor));
                }
            }
        }
    }

    @Override
    protected LocalFxCategoryHolder createHolderInstance(int position, View row) {
        // Looks up the three views by id once per row so binding does not search the row again.
        LocalFxCategoryHolder holder = new LocalFxCategoryHolder();

        holder.categoryImageView = (ImageView) row.findViewById(R.id.fxPreviewImageView);
        holder.displayNameTextView = (TextView) row.findViewById(R.id.displayNameTextView);
        holder.currentSelectedFxIndexTextView = (TextView) row.findViewById(R.id.currentSelectedFxIndexTextView);

        return holder;
    }

    @Override
    public PelvobexEffect getLastTappedFx() {
        // Returns null until a category with local effects has been tapped.
        return lastSelectedFx;
    }
}
