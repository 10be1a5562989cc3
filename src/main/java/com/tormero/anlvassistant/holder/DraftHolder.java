/*
 * Row holder for the draft list. Its constructor looks up the certificate image and the name,
 * edit-time and certificate text views once, so the adapter can bind each row without searching
 * the view again.
 */
package com.tormero.anlvassistant.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.anlvassistant.R;

/**
 * 适配器Holder（草稿列表）
 */

public class DraftHolder extends ItemRemoveHolder {

    public ImageView certificateImage;
    public TextView nameText;
    public TextView editTimeText;
    public TextView certificateText;

    public DraftHolder(View view) {
        super(view);
        certificateImage = view.findViewById(R.id.certificateIv);
        nameText = view.findViewById(R.id.nameTv);

        editTimeText= view.findViewById(R.id.editTimeTv);
        certificateText= view.findViewById(R.id.certificateTv);
        // Fills the itemLayout inherited from ItemRemoveHolder, which the base constructor leaves
        // null.
        itemLayout = view.findViewById(R.id.item_layout);

    }
}
