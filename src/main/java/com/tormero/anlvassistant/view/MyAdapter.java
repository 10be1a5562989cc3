/*
 * RecyclerView adapter that lists hotels: each row inflates item_hotel_manage into a MyViewHolder
 * and shows only the hotel's name, and a null list counts as empty.
 */
package com.tormero.anlvassistant.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.entity.Hotel;

import java.util.ArrayList;

public class MyAdapter extends RecyclerView.Adapter{

	private ArrayList<Hotel> hotels;
	private LayoutInflater inflater;

	public MyAdapter(Context context, ArrayList<Hotel> hotels) {
		inflater = LayoutInflater.from(context);
		// Only the reference is stored, so later edits to the list show only after the caller
		// notifies the adapter.
		this.hotels = hotels;
	}

	@Override
	public int getItemCount() {
		if (hotels != null) {
			return hotels.size();
		}
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever creates MyViewHolder instances.
		MyViewHolder myViewHolder=(MyViewHolder) holder;
		myViewHolder.contentText.setText(hotels.get(position).getHotelName());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_hotel_manage, parent, false);
		return new MyViewHolder(view);
	}
}
