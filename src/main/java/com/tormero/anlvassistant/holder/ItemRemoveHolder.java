/*
 * Base row holder declaring itemLayout. Its constructor never assigns it, so each subclass must
 * look it up in its own row layout.
 */
package com.tormero.anlvassistant.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 适配器Holder（基础）
 */

public class ItemRemoveHolder extends RecyclerView.ViewHolder {

    public LinearLayout itemLayout;

    public ItemRemoveHolder(@NonNull View itemView) {
        super(itemView);

    }
}
