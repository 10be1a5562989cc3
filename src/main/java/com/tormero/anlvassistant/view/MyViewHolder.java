package com.tormero.anlvassistant.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormero.anlvassistant.R;

public class MyViewHolder extends RecyclerView.ViewHolder {

	public TextView contentText, deleteButton;
	public LinearLayout itemLayout;

	public MyViewHolder(View view) {
		super(view);
		// The ids must exist in the inflated item layout, with these view types.
		contentText = view.findViewById(R.id.item_content);
		deleteButton = view.findViewById(R.id.item_delete);
		itemLayout = view.findViewById(R.id.item_layout);
	}
}
