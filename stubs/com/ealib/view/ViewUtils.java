/* Stand-in for the com.ealib library (not served by any registry): written from its callers. */
package com.ealib.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewUtils {

    public static int getWidth(View view) {
        return view.getWidth() > 0 ? view.getWidth() : view.getLayoutParams() != null ? view.getLayoutParams().width : 0;
    }

    public static int getHeight(View view) {
        return view.getHeight() > 0 ? view.getHeight() : view.getLayoutParams() != null ? view.getLayoutParams().height : 0;
    }

    public static int getMarginTop(View view) {
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
    }

    public static int getMarginLeft(View view) {
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin;
    }

    public static View getViewByTag(ViewGroup parent, Object tag) {
        return parent.findViewWithTag(tag);
    }

    /** The group's descendants, depth first. */
    public static ArrayList<View> getAllChildren(View view) {
        ArrayList<View> children = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
                children.addAll(getAllChildren(group.getChildAt(i)));
            }
        }
        return children;
    }
}
