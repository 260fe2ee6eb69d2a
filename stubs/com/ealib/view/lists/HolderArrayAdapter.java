/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.view.lists;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/** An array adapter whose rows keep a holder of their views. */
public abstract class HolderArrayAdapter<H, T> extends ArrayAdapter<T> {

    protected Activity context;
    protected int layoutResourceId;
    protected T[] data;

    public HolderArrayAdapter(Activity context, int layoutResourceId, T[] data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    protected abstract H createHolderInstance(int position, View row);

    protected abstract void fillHolderWithModel(int position, View row, T model, H holder);

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        H holder;
        if (row == null) {
            row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
            holder = createHolderInstance(position, row);
            row.setTag(holder);
        } else {
            holder = (H) row.getTag();
        }
        fillHolderWithModel(position, row, getItem(position), holder);
        return row;
    }
}
