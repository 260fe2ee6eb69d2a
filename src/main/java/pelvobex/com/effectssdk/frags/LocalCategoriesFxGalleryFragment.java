/*
 * Builds a two-way grid of installed effect categories, whose items come from one of two
 * category-manager adapters chosen by the LIVE_LUMY_EFFECTS argument. onCreate obtains the
 * category manager. onCreateView inflates the layout and calls drawView, which sets the adapter
 * and then sizes the grid's column width and height from dimension resources. While the fragment
 * is started it listens on the event bus and rebuilds the adapter whenever a category sync
 * operation completes, so newly synced categories appear in the grid.
 */
package pelvobex.com.effectssdk.frags;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ealib.download.content.events.ContentDownloadResultEvent;
import com.ealib.utils.DimensUtils;
import com.ealib.utils.strings.StringTemplate;
import com.ealib.view.DisplayDinamicDimens;
import com.jess.ui.TwoWayGridView;
import com.pelvobex.core.app.PelvobexFragment;

import java.util.ArrayList;
import java.util.List;

import pelvobex.com.effectssdk.R;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.core.categories.IFxCategoriesManager;
import pelvobex.com.effectssdk.events.market.FxCategorySyncOperationCompletedEvent;
import pelvobex.com.effectssdk.frags.catgallery.FxCategoryGalleryItemWrapper;
import pelvobex.com.effectssdk.frags.catgallery.LocalFxCategoryArrayAdapter;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.PelvobexEffect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lista de categorías descargadas en la galería para usar con la cámara.
 */
public class LocalCategoriesFxGalleryFragment extends PelvobexFragment {

    public static final String TAG = "LocalCategoriesFxGalleryFragment";
    /**
     * Argument key; when true the grid lists live-video categories instead of the regular gallery
     * categories.
     */
    public static final String LIVE_LUMY_EFFECTS = "LIVE_LUMY_EFFECTS";

    static Logger logger = LoggerFactory.getLogger(LocalCategoriesFxGalleryFragment.class);

    private EffectsSDK effectsSDK;
    private View rootView;
    private LocalFxCategoryArrayAdapter navigationGalleryImageAdapter;
    private TwoWayGridView navigationGalleryTwoWayGridview;
    /**
     * Set in onCreate and used by getFxCategoryGalleryItemWrappers, so drawView, run from
     * onCreateView, relies on onCreate having succeeded.
     */
    private IFxCategoriesManager fxCategoriesManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Failures are only logged, which can leave effectsSDK and fxCategoriesManager null.
        try {

            effectsSDK = EffectsSDK.getInstance(getActivity());
            fxCategoriesManager = effectsSDK.getFxCategoriesManager();

        } catch (Exception e) {
            logger.error("onCreate Error", e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.effects_categories_local_gallery_layout, container, false);

        navigationGalleryTwoWayGridview = (TwoWayGridView) rootView.findViewById(R.id.navigation_gallery_view);
        // The grid is filled as soon as the view is created, before bus registration in onStart.
        drawView();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        pelvobexCore.registerOnBus(this);
    }

    @Override
    public void onStop() {
        pelvobexCore.unregisterOnBus(this);
        super.onStop();
    }

    public void onEvent(ContentDownloadResultEvent contentDownloadResultEvent) {
    }

    public void onEvent(FxCategorySyncOperationCompletedEvent fxCategorySyncOperationCompletedEvent) {
        if (fxCategorySyncOperationCompletedEvent != null) {
            logger.debug("Received event FxCategorySyncOperationCompletedEvent on fxs-gallery-fragment");
            // Requires drawView to have run once and the fragment to be attached. The wrappers are
            // recomputed and a new adapter replaces the old one instead of changing its data, so
            // the grid shows the current install state. The logged size is the array length,
            // because the helper returns an empty array rather than null.
            if (navigationGalleryImageAdapter != null && isAdded()) {
                FxCategoryGalleryItemWrapper[] fxCategoryGalleryItemWrappers = getFxCategoryGalleryItemWrappers();

                int size = fxCategoryGalleryItemWrappers != null ? fxCategoryGalleryItemWrappers.length : 0;
                navigationGalleryImageAdapter = new LocalFxCategoryArrayAdapter(getActivity(), navigationGalleryTwoWayGridview, fxCategoryGalleryItemWrappers);
                navigationGalleryTwoWayGridview.setAdapter(navigationGalleryImageAdapter);
                logger.debug(StringTemplate.template("fxs-gallery-fragment notifyDataSetChanged to adapter => {size: %s}").args(size).message());
                navigationGalleryImageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Initialize all the view on this fragment, based on the given configuration
     */
    private void drawView() {

        FxCategoryGalleryItemWrapper[] fxCategoryGalleryItemWrappers = getFxCategoryGalleryItemWrappers();
        navigationGalleryImageAdapter = new LocalFxCategoryArrayAdapter(getActivity(), navigationGalleryTwoWayGridview, fxCategoryGalleryItemWrappers);
        navigationGalleryTwoWayGridview.setAdapter(navigationGalleryImageAdapter);

        // Sizing runs after the adapter is set and depends only on resources and the display, not
        // on the items.
        drawFxItemsAndTheContainer();
    }

    @NonNull
    private FxCategoryGalleryItemWrapper[] getFxCategoryGalleryItemWrappers() {
        // getArguments() is used without a null check, so the fragment needs an arguments bundle;
        // a missing flag defaults to the regular gallery adapter.
        boolean liveLumyEffects = getArguments().getBoolean(LIVE_LUMY_EFFECTS, false);
        ILocalEffectsManager localEffectsManager = EffectsSDK.getInstance(getActivity()).getLocalEffectsManager();

        IFxCategoriesManager.GalleryFxCategoriesAdapter galleryFxCategoriesAdapter = null;
        if (liveLumyEffects) {
            galleryFxCategoriesAdapter = fxCategoriesManager.getGalleryFxLiveVideoCategoriesAdapter(localEffectsManager);
        } else {
            galleryFxCategoriesAdapter = fxCategoriesManager.getGalleryFxCategoriesAdapter(localEffectsManager);
        }

        List<FxCategoryGalleryItemWrapper> availableCategoriesWithLocalInstalledFxs = galleryFxCategoriesAdapter.getFxCategoryGalleryItemWrapperList();

        logger.debug(StringTemplate.template("Drawing availableCategoriesWithLocalInstalledFxs => %s").args(availableCategoriesWithLocalInstalledFxs).message());

        // Converted to an array for the adapter; an empty list gives an empty array, which keeps
        // the @NonNull contract.
        return availableCategoriesWithLocalInstalledFxs.toArray(new FxCategoryGalleryItemWrapper[availableCategoriesWithLocalInstalledFxs.size()]);
    }

    /**
     * Draw the fxs items on the effects' gallery
     */
    private void drawFxItemsAndTheContainer() {

        //the ratios depends on the viewSize, based on the size of the viewSize obtains column_width, padding and set them as values of widths for all this
        //elements.
        float itemWidthFactor = DimensUtils.getFloat(getActivity(), R.dimen.effects_gallery_item_width_factor); //the factor is the only value for make this items responsives on all screens
        // The column width comes from DisplayDinamicDimens applied to itemWidthFactor, so all
        // columns share one width on a given device.
        int dinamicItemWidth = DisplayDinamicDimens.adapter(getActivity()).dinamicWidth(itemWidthFactor).getDinamicWidth();
        navigationGalleryTwoWayGridview.setColumnWidth(dinamicItemWidth);

        //Also resize the height of the effects grid, based on the given padding and everything
        //(6 paddings) + item width + display name text size + index of fxs text size
        int effectsGalleryItemsPadding = (int) getResources().getDimension(R.dimen.effects_gallery_items_padding);
        int effectsGalleryFxDisplayNameTextSize = (int) getResources().getDimension(R.dimen.effects_gallery_fx_display_name_textSize);
        int effectsGalleryIndexOfFxsTextSize = (int) getResources().getDimension(R.dimen.effects_gallery_index_of_fxs_textSize);
        // Example: padding 4 px, item width 100 px, name text 12 px and index text 10 px give 4*6
        // + 100 + 12 + 10 = 146 px. getDimension returns pixels as a float, and each cast drops
        // the fraction.
        int gridViewHeight = (effectsGalleryItemsPadding * 6) + dinamicItemWidth + effectsGalleryFxDisplayNameTextSize + effectsGalleryIndexOfFxsTextSize;
        DisplayDinamicDimens.adapter(getActivity()).onView(navigationGalleryTwoWayGridview).height(gridViewHeight);
    }

    /**
     * Gallery item identified by PACK_NAME; its preview is the add icon, and each call to
     * getLocalAvailableEffects returns a new empty list.
     */
    @Deprecated
    static public class SeeAllFxCategoryGalleryItemWrapper extends FxCategoryGalleryItemWrapper {

        public static final String PACK_NAME = "dummy_see_all";

        public Drawable getPreviewDrawable(Activity activity) {
            Drawable buttonDrawable = activity.getResources().getDrawable(R.drawable.fx_add_icon);
            return buttonDrawable;
        }

        @Override
        public List<PelvobexEffect> getLocalAvailableEffects() {
            return new ArrayList<>();
        }
    }
}
