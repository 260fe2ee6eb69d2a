/*
 * Holder that caches a grid cell's image view for GetInspiredImageArrayAdapter.
 */
package com.pelvobex.app.frags.getinspired.detail;

import android.widget.ImageView;

public class RemoteGetInspiredImageHolder  {

    ImageView img;

}
