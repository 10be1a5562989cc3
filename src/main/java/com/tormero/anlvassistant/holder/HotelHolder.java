/*
 * Row holder for the hotel list. It caches the content and delete text views and sets the
 * inherited itemLayout, all looked up by id in the row view.
 */
package com.tormero.anlvassistant.holder;

import android.view.View;
import android.widget.TextView;

import com.tormero.anlvassistant.R;

/**
 * 适配器Holder（酒店列表）
 */

public class HotelHolder extends ItemRemoveHolder {

    public TextView contentText;
    public TextView deleteText;

    public HotelHolder(View view) {
        super(view);
        contentText = view.findViewById(R.id.item_content);
        deleteText = view.findViewById(R.id.item_delete);
        itemLayout = view.findViewById(R.id.item_layout);
    }
}
