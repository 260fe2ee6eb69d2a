/*
 * Builds its view in code, with a message above one OK button stacked vertically. The setters
 * return the dialog, so the message and the button's listener can be chained before show(). Unless
 * replaced, the button only dismisses the dialog.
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
 * The app's alert: a message and one button.
 */
public class PelvobexAlertDialog extends Dialog {

    private final TextView messageTextView;
    private final Button button;

    public PelvobexAlertDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        messageTextView = new TextView(activity);
        button = new Button(activity);
        button.setText(R.string.lumyercore_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(messageTextView);
        layout.addView(button);
        setContentView(layout);
    }

    public PelvobexAlertDialog setTextMessage(String message) {
        messageTextView.setText(message);
        return this;
    }

    public PelvobexAlertDialog setTextMessage(int messageResId) {
        messageTextView.setText(messageResId);
        return this;
    }

    /**
     * This replaces the default dismissing listener, so the given listener has to call dismiss()
     * itself if the dialog should close.
     */
    public PelvobexAlertDialog setButtonOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
        return this;
    }

    public CharSequence getTextMessage() {
        return messageTextView.getText();
    }
}
