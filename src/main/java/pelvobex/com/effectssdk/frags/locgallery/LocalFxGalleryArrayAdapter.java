/*
 * Binds effect models to gallery cells and turns taps into selection events. createHolderInstance
 * supplies the views for a row, and fillHolderWithModel binds a model to them in one of three
 * ways. A See All placeholder routes to the effects list. A Remove placeholder clears every
 * highlight and posts RemoveFxEvent. A real effect loads its preview file; when tapped it is
 * highlighted green, stored in lastSelectedFx and announced with LocalEffectSelectedEvent.
 * Highlight state is kept both in that field and in the background colours of the preview views.
 */
package pelvobex.com.effectssdk.frags.locgallery;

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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import pelvobex.com.effectssdk.R;
import pelvobex.com.effectssdk.events.gallery.LocalEffectSelectedEvent;
import pelvobex.com.effectssdk.events.gallery.RemoveFxEvent;
import pelvobex.com.effectssdk.frags.EffectsListFragment;
import pelvobex.com.effectssdk.frags.LocalFxGalleryFragment;
import pelvobex.com.effectssdk.models.PelvobexEffect;

public class LocalFxGalleryArrayAdapter extends HolderArrayAdapter<LocalFxGalleryHolder, PelvobexEffect> {

    private Activity activity;
    /**
     * Container scanned by resetAllViewsBackground; only preview views found inside it lose their
     * highlight.
     */
    private ViewGroup navigationGalleryTwoWayGridview;
    /**
     * Effect tapped last, compared on every bind so that a cell refilled after scrolling gets its
     * green background back; null until a real effect is tapped.
     */
    private PelvobexEffect lastSelectedFx;

    public LocalFxGalleryArrayAdapter(Activity activity, ViewGroup navigationGalleryTwoWayGridview, PelvobexEffect[] fxs){
        super(activity, R.layout.gallery_item_template, fxs);
        this.navigationGalleryTwoWayGridview = navigationGalleryTwoWayGridview;
        this.activity = activity;
    }

    @Override
    protected void fillHolderWithModel(int position, View row, final PelvobexEffect model, LocalFxGalleryHolder holder) {

        holder.displayNameTextView.setText(model.getDisplayName());

        //set gridview element default backcolor
        if(model.equals(lastSelectedFx)){
            holder.fxPreviewImageView.setBackgroundColor(activity.getResources().getColor(R.color.pelvobex_color_green));
        } else {
            holder.fxPreviewImageView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }

        //is the dummy See All effect?
        if(model instanceof LocalFxGalleryFragment.SeeAllDummyPelvobexEffect){
            // Dummy types are tested before the general branch because they are PelvobexEffect
            // instances and would otherwise try to load a preview file.
            LocalFxGalleryFragment.SeeAllDummyPelvobexEffect dummyFx = (LocalFxGalleryFragment.SeeAllDummyPelvobexEffect)model;
            Drawable drawable = dummyFx.getPreviewDrawable(activity);
            holder.fxPreviewImageView.setImageDrawable(drawable);
            holder.fxPreviewImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    //open the effects list
                    PelvobexCore.getInstance(activity).getRouter().routeTo(EffectsListFragment.TAG, new Bundle());
                }
            });
        }
        //is the dummy Remove effect?
        else if(model instanceof LocalFxGalleryFragment.RemoveFxDummyPelvobexEffect){
            LocalFxGalleryFragment.RemoveFxDummyPelvobexEffect dummyFx = (LocalFxGalleryFragment.RemoveFxDummyPelvobexEffect)model;
            Drawable drawable = dummyFx.getPreviewDrawable(activity);
            holder.fxPreviewImageView.setImageDrawable(drawable);
            holder.fxPreviewImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    //change view bg color
                    resetAllViewsBackground();

                    //emit event
                    EventBus.getDefault().post(new RemoveFxEvent());
                }
            });
        } else {
            File previewFile = model.getPreviewImageFile(activity);
            // The preview path comes from the model's file, and R.drawable.pelvobex_square_icon is
            // passed as the loader's fallback image.
            PelvobexCore.getInstance(activity).getImageLoader().asyncLoad(holder.fxPreviewImageView, previewFile.getAbsolutePath(), R.drawable.pelvobex_square_icon, null);
            holder.fxPreviewImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //change view bg color to selected
                    resetAllViewsBackground();
                    // This must come after resetAllViewsBackground, because the tapped view has
                    // the same id and would be turned white again.
                    v.setBackgroundColor(activity.getResources().getColor(R.color.pelvobex_color_green));

                    // Stored so that later binds of this model keep the green background.
                    lastSelectedFx = model;
                    //emit event
                    EventBus.getDefault().post(new LocalEffectSelectedEvent(model));
                }
            });
        }

        //set gridview element dimens
        float widthFactor = DimensUtils.getFloat(activity, R.dimen.effects_gallery_item_width_factor);
        // The width is derived from the configured factor, and the next line gives the same value
        // to the height, so each preview is square.
        int width = DisplayDinamicDimens.adapter(activity).onView(holder.fxPreviewImageView).dinamicWidth(widthFactor).getDinamicWidth();
        DisplayDinamicDimens.adapter(activity).onView(holder.fxPreviewImageView).height(width);
    }

    /**
     * Whitens only the children with the preview id, so name labels and other views keep their
     * colours; null entries from the child list are skipped.
     */
    private void resetAllViewsBackground() {
        ArrayList<View> children = ViewUtils.getAllChildren(navigationGalleryTwoWayGridview);
        for(View view : children){
            if(view == null)
                continue;
            if(view.getId() == R.id.fxPreviewImageView){
                view.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    protected LocalFxGalleryHolder createHolderInstance(int position, View row) {
        LocalFxGalleryHolder holder = new LocalFxGalleryHolder();
        holder.fxPreviewImageView = (ImageView)row.findViewById(R.id.fxPreviewImageView);
        holder.displayNameTextView = (TextView)row.findViewById(R.id.displayNameTextView);
        return holder;
    }

}
