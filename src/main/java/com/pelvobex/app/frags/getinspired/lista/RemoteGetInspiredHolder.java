/*
 * Holder that caches the views of one effect list row;
 * GetInspiredArrayAdapter.createHolderInstance fills it.
 */
package com.pelvobex.app.frags.getinspired.lista;

import android.widget.ImageView;
import android.widget.TextView;

public class RemoteGetInspiredHolder {

    ImageView imgIcon;
    TextView displayNameTextView;
    TextView availableTextView;

    ImageView arrowImageView;

}
