/*
 * Shows the locally installed effects in a TwoWayGridView, with a remove item first and a see-all
 * item last. onCreate gets the local effects manager from EffectsSDK, and onCreateView inflates
 * the layout and draws. While the fragment is started it listens on the core bus, so a successful
 * effects download redraws the grid. Each draw rebuilds the adapter from a sorted copy of the
 * installed cache, then sizes the columns and the grid height from screen-relative dimensions.
 */
package pelvobex.com.effectssdk.frags;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ealib.download.DownloadUtils;
import com.ealib.download.content.events.ContentDownloadResultEvent;
import com.ealib.utils.DimensUtils;
import com.ealib.view.DisplayDinamicDimens;
import com.jess.ui.TwoWayGridView;
import com.pelvobex.core.app.PelvobexFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pelvobex.com.effectssdk.R;
import pelvobex.com.effectssdk.core.EffectsManager;
import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.frags.locgallery.LocalFxGalleryArrayAdapter;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.PelvobexEffect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalFxGalleryFragment extends PelvobexFragment {

    static Logger logger = LoggerFactory.getLogger(LocalFxGalleryFragment.class);

    public static final String TAG = "LocalFxGalleryFragment";
    private ILocalEffectsManager localEffectsManager;
    private View rootView;
    private TwoWayGridView navigationGalleryTwoWayGridview;
    private EffectsSDK effectsSDK;
    /**
     * One instance is reused for every sort, and it holds no state.
     */
    private EffectsViewOrderComparator effectsViewOrderComparator = new EffectsViewOrderComparator();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure here is logged and leaves the SDK and manager fields null.
        try {
            effectsSDK = EffectsSDK.getInstance(getActivity());
            localEffectsManager = effectsSDK.getLocalEffectsManager();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("onCreate Error", e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.effects_local_gallery_layout, container, false);
        navigationGalleryTwoWayGridview = (TwoWayGridView) rootView.findViewById(R.id.navigation_gallery_view);
        // Drawing happens after the grid view is looked up, because drawView sets its adapter and
        // size.
        drawView();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only between onStart and onStop. Download events that arrive
        // while it is stopped are missed, and the grid is then redrawn only by the next
        // onCreateView.
        pelvobexCore.registerOnBus(this);
    }

    @Override
    public void onStop() {
        pelvobexCore.unregisterOnBus(this);
        super.onStop();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(ContentDownloadResultEvent event) {

        // Only successful downloads of the effects family without an exception trigger a
        // redraw. Failures and other families are ignored.
        if (event != null
                && event.getException() == null
                && EffectsManager.FXS_DOWNLOAD_FAMILY_TAG.equals(event.getDownloadFamilyTag())) {

            // refresh drawings
            if (event != null && event.getDownloadResult().equals(DownloadUtils.DownloadResult.Status.SUCCESS))
                drawView();
        }
    }

    /**
     * Refresh the gallery with the locally installed effects
     */
    private void drawView() {
        // The cache is copied before sorting so the manager's own list keeps its order.
        List<PelvobexEffect> localInstalledFsx = localEffectsManager.getLocalInstalledFxsCache();

        List<PelvobexEffect> galleryLocalInstalledFsx = new ArrayList<PelvobexEffect>(localInstalledFsx);
        Collections.sort(galleryLocalInstalledFsx, effectsViewOrderComparator);

        /** ADD DUMMY SEE ALL ITEM AT GALLERY BOTTOM AND DUMMY DELETE ITEM AT THE TOP **/
        PelvobexEffect dummySeeAllPelvobexEffect = getDummySeeAllPelvobexEffect(getActivity());
        PelvobexEffect dummyDeletePelvobexEffect = getDummyRemoveFxDummyPelvobexEffect(getActivity());

        // The contains checks rely on PelvobexEffect's equality. With Blur and Aqua installed, the
        // result is Remove, Aqua, Blur, See all.
        if (!galleryLocalInstalledFsx.contains(dummySeeAllPelvobexEffect))
            galleryLocalInstalledFsx.add(dummySeeAllPelvobexEffect);
        if (!galleryLocalInstalledFsx.contains(dummyDeletePelvobexEffect))
            galleryLocalInstalledFsx.add(0, dummyDeletePelvobexEffect);

        PelvobexEffect[] localEffects = galleryLocalInstalledFsx.toArray(new PelvobexEffect[galleryLocalInstalledFsx.size()]);

        // A new adapter is built on every draw instead of the old one being updated.
        ArrayAdapter<PelvobexEffect> navigationGalleryImageAdapter = new LocalFxGalleryArrayAdapter(getActivity(), navigationGalleryTwoWayGridview, localEffects);
        navigationGalleryTwoWayGridview.setAdapter(navigationGalleryImageAdapter);
        drawFxItemsAndTheContainer();
    }

    /**
     * Display the drawing elements
     */
    private void drawFxItemsAndTheContainer() {

        /** GRIDVIEW ITEMS SIZE */
        float itemWidthFactor = DimensUtils.getFloat(getActivity(), R.dimen.effects_gallery_item_width_factor);
        // The item width is a factor of the display width, read from resources. It sets the column
        // width and also feeds the grid height below.
        int dinamicItemWidth = DisplayDinamicDimens.adapter(getActivity()).dinamicWidth(itemWidthFactor).getDinamicWidth();
        navigationGalleryTwoWayGridview.setColumnWidth(dinamicItemWidth);

        /** ADAPT THE HEIGHT OF THE GRIDVIEW */
        int itemPaddingPixels = (int) getResources().getDimension(R.dimen.effects_gallery_items_padding);
        int textDpPixels = (int) getResources().getDimension(R.dimen.effects_gallery_fx_display_name_textSize);
        // The height is four paddings plus one item width plus the text size. With padding 8 px,
        // width 200 px and text 30 px, the grid is 32 + 200 + 30 = 262 px high. The casts truncate
        // getDimension values to whole pixels.
        int gridViewHeight = (itemPaddingPixels * 4) + dinamicItemWidth + textDpPixels;
        DisplayDinamicDimens.adapter(getActivity()).onView(navigationGalleryTwoWayGridview).height(gridViewHeight);
    }

    private static PelvobexEffect getDummySeeAllPelvobexEffect(Context context) {
        PelvobexEffect effect = new SeeAllDummyPelvobexEffect();
        // Id 0 here and id -1 below mark the two dummy items. Their subclasses supply icons in
        // place of real previews.
        effect.setEffectId(0l);
        String displayName = context.getResources().getString(R.string.fxsdk_local_gallery_see_all);
        effect.setDisplayName(displayName);
        return effect;
    }

    private static PelvobexEffect getDummyRemoveFxDummyPelvobexEffect(Context context) {
        PelvobexEffect effect = new RemoveFxDummyPelvobexEffect();
        effect.setEffectId(-1l);
        String displayName = context.getResources().getString(R.string.fxsdk_local_gallery_remove_fx);
        effect.setDisplayName(displayName);
        return effect;
    }

    /**
     * Only getPreviewDrawable differs from PelvobexEffect, returning the fixed add icon for the
     * see-all slot.
     */
    public static class SeeAllDummyPelvobexEffect extends PelvobexEffect {
        public Drawable getPreviewDrawable(Activity activity) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.fx_add_icon);
            return drawable;
        }
    }

    /**
     * The remove slot uses the same pattern, returning the remove icon.
     */
    public static class RemoveFxDummyPelvobexEffect extends PelvobexEffect {
        public Drawable getPreviewDrawable(Activity activity) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.fx_remove_icon);
            return drawable;
        }
    }

    /**
     * Orders effects by display name with String.compareTo, which is case-sensitive, so "Zoom"
     * sorts before "aqua". A null effect or a null name is treated as equal to any other item.
     */
    private class EffectsViewOrderComparator implements Comparator<PelvobexEffect> {
        @Override
        public int compare(PelvobexEffect fx1, PelvobexEffect fx2) {
            if (fx1 == null || fx2 == null)
                return 0;

            String displayName = fx1.getDisplayName();
            String otherDisplayName = fx2.getDisplayName();

            if (displayName == null || otherDisplayName == null)
                return 0;

            return displayName.compareTo(otherDisplayName);
        }
    }
}
