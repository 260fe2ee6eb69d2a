/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Sets views' sizes in pixels, or as a factor of the display's size. */
public class DisplayDinamicDimens {

    private final Activity activity;
    private View view;
    private int dinamicWidth;
    private int dinamicHeight;

    private DisplayDinamicDimens(Activity activity) {
        this.activity = activity;
    }

    public static DisplayDinamicDimens adapter(Activity activity) {
        return new DisplayDinamicDimens(activity);
    }

    public DisplayDinamicDimens onView(View view) {
        this.view = view;
        return this;
    }

    public DisplayDinamicDimens width(int px) {
        params().width = px;
        view.requestLayout();
        return this;
    }

    public DisplayDinamicDimens height(int px) {
        params().height = px;
        view.requestLayout();
        return this;
    }

    /** Makes the view square on its current width. */
    public DisplayDinamicDimens heightEqualsWidth() {
        return height(params().width);
    }

    public DisplayDinamicDimens dinamicWidth(float factor) {
        dinamicWidth = (int) (factor * activity.getResources().getDisplayMetrics().widthPixels);
        return view != null ? width(dinamicWidth) : this;
    }

    public DisplayDinamicDimens dinamicHeight(float factor) {
        dinamicHeight = (int) (factor * activity.getResources().getDisplayMetrics().heightPixels);
        return view != null ? height(dinamicHeight) : this;
    }

    public int getDinamicWidth() {
        return dinamicWidth;
    }

    public int getDinamicHeight() {
        return dinamicHeight;
    }

    private ViewGroup.LayoutParams params() {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view.getLayoutParams();
    }
}
