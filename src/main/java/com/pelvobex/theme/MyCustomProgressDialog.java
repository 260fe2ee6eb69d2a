package com.pelvobex.theme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog: a spinner, or with a theme a bar that counts up to its max. It shows
 * only on an Activity that is still running.
 */
public class MyCustomProgressDialog extends ProgressDialog {

    private final Context context;

    public MyCustomProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyCustomProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setProgressStyle(STYLE_HORIZONTAL);
    }

    @Override
    public void show() {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}
