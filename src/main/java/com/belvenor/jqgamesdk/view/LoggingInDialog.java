/*
 * Shows a modal dialog during login that the user cannot cancel; its only button closes it and
 * passes the dialog to the listener.
 */
package com.belvenor.jqgamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.belvenor.jqgamesdk.utils.SdkUtils;

/**
 * Shown while a login runs. "Switch account" closes it and then tells the listener.
 */
public class LoggingInDialog extends Dialog {

    public interface OnSwitchAccountListener {
        void onClick(LoggingInDialog dialog);
    }

    public LoggingInDialog(Context context, final OnSwitchAccountListener listener) {
        super(context);
        // Back presses and touches outside do not close it; only the button, or code calling
        // dismiss, does.
        setCancelable(false);
        setTitle(SdkUtils.getString(SdkUtils.getResourceId("logging_in", "string")));
        // The title, layout and button are found by resource name at runtime, so the layout must
        // contain a view with the id switch_account_btn, or findViewById returns null here.
        setContentView(SdkUtils.getResourceId("dialog_logging_in", "layout"));
        findViewById(SdkUtils.getResourceId("switch_account_btn", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener can show
                // another screen at once.
                dismiss();
                listener.onClick(LoggingInDialog.this);
            }
        });
    }
}
