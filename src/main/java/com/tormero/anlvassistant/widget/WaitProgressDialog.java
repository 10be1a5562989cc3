/*
 * Builds a cancelable dialog with an indeterminate spinner above a fixed wait text, centred in a
 * vertical LinearLayout built in code from the dialog's themed context. The private constructor
 * does all the work, so instances come only from create. Nothing here can change the text
 * afterwards.
 */
package com.tormero.anlvassistant.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The wait dialog shown while a request runs: a spinner above a short text. Back cancels it
 * (callers stop their request in the cancel listener); a touch outside does not.
 */
public class WaitProgressDialog extends Dialog {

    private WaitProgressDialog(Context context, int style) {
        super(context, style);
        Context themed = getContext();
        // 16dp in pixels is the base spacing unit: twice it at the sides, once at the top and
        // bottom, and half of it above the text.
        int padding = (int) (16 * themed.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(themed);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // At density 2.0 this gives 64 px left and right and 32 px at the top and bottom.
        layout.setPadding(padding * 2, padding, padding * 2, padding);

        ProgressBar spinner = new ProgressBar(themed);
        spinner.setIndeterminate(true);
        layout.addView(spinner, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView messageText = new TextView(themed);
        // The text is fixed here and never replaced, so every caller shows the same message.
        messageText.setText("请稍候...");
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = padding / 2;
        layout.addView(messageText, textParams);

        setContentView(layout);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public static WaitProgressDialog create(Context context, int style) {
        return new WaitProgressDialog(context, style);
    }
}
