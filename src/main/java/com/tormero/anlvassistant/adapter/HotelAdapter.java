/*
 * Shows one hotel name per row in a HotelHolder, reading from the list the caller passes in.
 * removeHotel deletes from that same list by index and redraws every row.
 */
package com.tormero.anlvassistant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.entity.Hotel;
import com.tormero.anlvassistant.holder.HotelHolder;

import java.util.ArrayList;

public class HotelAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Hotel> hotels;
    public HotelAdapter(Context context, ArrayList<Hotel> hotels) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.hotels = hotels;
    }

    /**
     * index must be inside the list, because ArrayList.remove throws otherwise.
     */
    public void removeHotel(int index) {
        this.hotels.remove(index);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        if (hotels != null) {
            return hotels.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HotelHolder hotelHolder = (HotelHolder) holder;
        hotelHolder.contentText.setText(hotels.get(position).getHotelName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HotelHolder(inflater.inflate(R.layout.item_hotel_manage, parent, false));
    }
}
