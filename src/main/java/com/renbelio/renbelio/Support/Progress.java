/*
 * The static show method builds and immediately shows a title-less dialog holding a spinner and a
 * message in one horizontal row. The caller keeps the returned dialog in order to dismiss it
 * later.
 */
package com.renbelio.renbelio.Support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Progress extends Dialog {

    public Progress(Context context) {
        super(context);
    }

    public static Progress show(Context context, CharSequence message, boolean indeterminate,
                                boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        Progress dialog = new Progress(context);
        // This must come before setContentView, since Android throws if a window feature is
        // requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(indeterminate);
        layout.addView(bar);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // The listener runs when the dialog is cancelled, either by the user (only when
        // cancelable) or by cancel(). dismiss() does not call it.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
