/*
 * Builds its view in code, with a text, an OK button and a cancel button stacked vertically.
 * Cancel always dismisses. The OK button does nothing until setPositiveOnClick gives it a
 * listener, and that listener decides whether the dialog closes. The setters return the dialog for
 * chaining.
 */
package com.pelvobex.theme;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvobex.core.R;

/**
 * The app's confirmation: a question, a positive and a cancel button.
 */
public class PelvobexConfirmDialog extends Dialog {

    private final TextView textView;
    private final Button positiveButton;

    public PelvobexConfirmDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        textView = new TextView(activity);
        positiveButton = new Button(activity);
        positiveButton.setText(R.string.lumyercore_ok);
        // Kept local, so its dismissing listener cannot be replaced after construction.
        Button cancelButton = new Button(activity);
        cancelButton.setText(R.string.lumyercore_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(textView);
        layout.addView(positiveButton);
        layout.addView(cancelButton);
        setContentView(layout);
    }

    public PelvobexConfirmDialog setTestoTextView(String text) {
        textView.setText(text);
        return this;
    }

    public PelvobexConfirmDialog setPositiveOnClick(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
        return this;
    }
}
