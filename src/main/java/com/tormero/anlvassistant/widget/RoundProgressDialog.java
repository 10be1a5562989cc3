/*
 * Builds a cancelable dialog whose only content is a RoundProgressBar styled from the dialog's
 * theme. It offers setMax and setProgress, which pass straight through to that bar. The
 * constructor is private, so instances come only from create. All layout and styling happen in the
 * constructor, so callers just show the dialog and feed it progress.
 */
package com.tormero.anlvassistant.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.view.RoundProgressBar;

/**
 * A dialog showing a RoundProgressBar with its percentage. Back cancels it; a touch outside does
 * not.
 */
public class RoundProgressDialog extends Dialog {

    /**
     * The ring is built once in the constructor and is what setMax and setProgress forward to, so
     * it is set before either can be called.
     */
    private final RoundProgressBar progressBar;

    private RoundProgressDialog(Context context, int style) {
        super(context, style);
        // getContext() returns the context carrying the dialog's style, so the colours read below
        // and the views built here follow that theme rather than the caller's.
        Context themed = getContext();
        DisplayMetrics metrics = themed.getResources().getDisplayMetrics();
        float density = metrics.density;

        // The ring's text takes the dialog theme's text colour and its progress the accent colour
        // (ids in ascending order, as obtainStyledAttributes needs).
        TypedArray colors = themed.obtainStyledAttributes(
                new int[]{android.R.attr.textColor, R.attr.colorAccent});
        // Indexes 0 and 1 follow the order of the attribute array; white and green are used only
        // when the theme does not resolve the attribute.
        int textColor = colors.getColor(0, Color.WHITE);
        int accentColor = colors.getColor(1, Color.GREEN);
        colors.recycle();

        progressBar = new RoundProgressBar(themed);
        progressBar.setCricleColor(Color.LTGRAY);
        progressBar.setCricleProgressColor(accentColor);
        progressBar.setTextColor(textColor);
        // 20sp is converted to pixels, so the percentage text follows the user's font scale.
        progressBar.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, metrics));
        progressBar.setRoundWidth(6 * density);

        // The ring is a 96dp square with 16dp of padding around it; at density 1.5 these become
        // 144 px and 24 px, and the int cast truncates any fraction.
        int size = (int) (96 * density);
        int padding = (int) (16 * density);
        FrameLayout layout = new FrameLayout(themed);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(progressBar, new FrameLayout.LayoutParams(size, size));

        setContentView(layout);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public static RoundProgressDialog create(Context context, int style) {
        return new RoundProgressDialog(context, style);
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
