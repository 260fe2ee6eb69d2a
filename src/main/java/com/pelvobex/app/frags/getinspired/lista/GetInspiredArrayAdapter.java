/*
 * Binds PelvobexEffect items to list rows. For each row it sets the display name, a status text
 * that depends on whether the effect is installed locally, and starts an asynchronous icon load
 * with a placeholder. It then sizes the icon as a square that fits the computed row height less
 * the root padding on both sides. Any exception while filling a row is printed and logged, so one
 * failing row does not stop the list, though that row may be left partly filled.
 */
package com.pelvobex.app.frags.getinspired.lista;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ealib.utils.DimensUtils;
import com.ealib.view.DisplayDinamicDimens;
import com.ealib.view.lists.HolderArrayAdapter;
import com.pelvobex.app.R;
import com.pelvobex.core.PelvobexCore;

import pelvobex.com.effectssdk.core.EffectsSDK;
import pelvobex.com.effectssdk.installed.ILocalEffectsManager;
import pelvobex.com.effectssdk.models.PelvobexEffect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInspiredArrayAdapter extends HolderArrayAdapter<RemoteGetInspiredHolder, PelvobexEffect> {


    static Logger logger = LoggerFactory.getLogger( GetInspiredArrayAdapter.class );

    /**
     * Used for the dimension lookups and sizing below, while the inherited context is used for the
     * SDK, the image loader and strings.
     */
    private final Activity activity;

    public GetInspiredArrayAdapter( Activity context, int layoutResourceId, PelvobexEffect[] data ) {

        super( context, layoutResourceId, data );

        this.activity = context;
    }

    @Override
    protected void fillHolderWithModel( int position, View row, PelvobexEffect model, RemoteGetInspiredHolder holder ) {
        try {

            holder.displayNameTextView.setText( model.getDisplayName() );

            context.getResources().getString(R.string.fxsdk_market_cat_download_label);
            context.getResources().getString(R.string.fxsdk_market_fxs_downloaded_label);

            String freetText;

            // The status labels are literal English strings.
            String availableText = "Available for download";
            String readyText = "Ready to use";

            ILocalEffectsManager localEffectsManager = EffectsSDK.getInstance( context ).getLocalEffectsManager();
            // An installed effect shows "Ready to use"; any other effect shows "Available for
            // download".
            boolean isLocalInstalled = localEffectsManager.isLocalInstalled( model );
            if (isLocalInstalled)
            {
                freetText = readyText;

            } else
            {
                freetText = availableText;
            }


            holder.availableTextView.setText( freetText );

            String effectIcoPath = model.getListItemImageUrl();

            // The placeholder drawable is passed for the icon view, and the last argument is null.
            PelvobexCore.getInstance(context).getImageLoader()
                    .asyncLoad( holder.imgIcon, effectIcoPath, R.drawable.image_generic_item_placeholder, null );

            // The height factor comes from a dimension resource, so it can differ between resource
            // configurations.
            float itemHeightFactor = DimensUtils.getFloat( activity, R.dimen.effects_list_item_height_factor );

            int dinamicHeight = DisplayDinamicDimens.adapter( activity ).onView( row ).dinamicHeight( itemHeightFactor ).getDinamicHeight();

            float paddingPx = activity.getResources().getDimension( R.dimen.general_root_view_padding );

            // Subtracts the padding from both sides: a row height of 300 with 16.5 px padding
            // gives 300 - 33 = 267, and the cast drops any fraction.
            int imageHeightMinusPaddings = (int) ( dinamicHeight - 2 * paddingPx );

            // Width and height get the same value, so the icon is square.
            DisplayDinamicDimens.adapter( activity ).onView( holder.imgIcon )
                    .width( imageHeightMinusPaddings )
                    .height( imageHeightMinusPaddings );


        } catch ( Exception e ) {
            // Catching here lets the remaining rows still be filled.
            e.printStackTrace();
            logger.error( "Error on fillHolderWithModel", e );
        }

    }


    @Override
    protected RemoteGetInspiredHolder createHolderInstance( int position, View row ) {
        // Each view is looked up once per holder and reused when the row is filled again.
        RemoteGetInspiredHolder holder = new RemoteGetInspiredHolder();
        holder.imgIcon = (ImageView) row.findViewById( R.id.imgIcon );
        holder.displayNameTextView = (TextView) row.findViewById( R.id.getDisplayName );
        holder.availableTextView = (TextView) row.findViewById( R.id.availableText );

        holder.arrowImageView = (ImageView) row.findViewById( R.id.arrowImage );

        return holder;
    }


}
