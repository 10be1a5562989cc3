/*
 * Builds an AlertDialog.Builder whose custom title is a centered black 20sp TextView and whose
 * body is inflated from a layout that holds a message text and an unchecked checkbox. The builder
 * is returned without buttons and is not shown, so the caller adds those. The checkbox reference
 * is not returned, so only the dialog's view can reach it.
 */
package com.tormero.anlvassistant.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tormero.anlvassistant.R;

public class DialogBuilders {

    public static AlertDialog.Builder buildMessageDialog(Context context, String title, String message) {
        TextView tv = new TextView(context);
        tv.setText(title);
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        // The getColor overload that takes a Theme exists from API 23 (M); older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextColor(context.getResources().getColor(R.color.black, context.getTheme()));
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.black));
        }
        tv.setTextSize(20);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with a null parent because setView attaches the body to the dialog later.
        View body = layoutInflater.inflate(R.layout.item_alertdialog2, null);
        TextView dialogMessageText = body.findViewById(R.id.dialogMessageText);
        CheckBox dialogIgnoreBtn = body.findViewById(R.id.dialogIgnoreBtn);
        dialogMessageText.setText(message);
        dialogIgnoreBtn.setChecked(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCustomTitle(tv).setView(body);
        return builder;
    }
}
