/*
 * Stand-in for the two-way-gridview widget (not served by any registry), written from its
 * callers: a grid of one row that scrolls horizontally, one column per adapter item.
 */
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class TwoWayGridView extends HorizontalScrollView {

    private final LinearLayout row;
    private ListAdapter adapter;
    private int columnWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fill();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
        fill();
    }

    private void fill() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item is inflated anew with a null convertView, so no view is reused; the real
            // widget recycles its views as Android's GridView does.
            View item = adapter.getView(i, null, row);
            row.addView(item, new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
