/*
 * Binds GetInspiredImage entries to grid cells. The HolderArrayAdapter base calls
 * createHolderInstance to find the cell's image view and fillHolderWithModel to fill it for each
 * position. Each cell shows its entry's drawable and is sized against the display through
 * DisplayDinamicDimens.
 */
package com.pelvobex.app.frags.getinspired.detail;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.ealib.view.DisplayDinamicDimens;
import com.ealib.view.lists.HolderArrayAdapter;
import com.pelvobex.app.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInspiredImageArrayAdapter extends HolderArrayAdapter<RemoteGetInspiredImageHolder, GetInspiredImage> {

    static Logger logger = LoggerFactory.getLogger( GetInspiredImageArrayAdapter.class );

    private Activity activity;
    /**
     * Keeps the same array that is passed to the base adapter.
     */
    private GetInspiredImage[] data;

    public GetInspiredImageArrayAdapter( Activity activity, GetInspiredImage[] data ) {

        super( activity, R.layout.get_inspired_detail_row_template, data );

        this.activity = activity;
        this.data = data;

    }


    @Override
    protected void fillHolderWithModel( int position, View row, final GetInspiredImage model, RemoteGetInspiredImageHolder holder ) {

            holder.img.setImageResource( model.getImageId()) ;
            // The width computed for a factor of 0.3333 is then applied as the image height.
            float itemHeightFactor = 0.3333f;
            int dinamicWidth = DisplayDinamicDimens.adapter(activity).onView(holder.img).dinamicWidth(itemHeightFactor).getDinamicWidth();
            DisplayDinamicDimens.adapter(activity).onView(holder.img).height( dinamicWidth ) ;


    }


    @Override
    protected RemoteGetInspiredImageHolder createHolderInstance( int position, View row ) {
        RemoteGetInspiredImageHolder holder = new RemoteGetInspiredImageHolder();
        // The image view is looked up once, when the holder is created for a row.
        holder.img = (ImageView) row.findViewById( R.id.grid_item_image );

        return holder;
    }

}
