/*
 * Lists the user's hotels, removes them on request and links to the add screen. initViews loads
 * the list from the server and sets up the recycler. Selecting a position asks for confirmation;
 * deleteHotel then sends the delete and removes that row from the adapter on success. Returning
 * from the add screen with RESULT_OK under request code 15 reloads the list through refresh.
 */
package com.tormero.anlvassistant.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.activity.base.TitleActivity;
import com.tormero.anlvassistant.adapter.HotelAdapter;
import com.tormero.anlvassistant.d.ItemListener;
import com.tormero.anlvassistant.entity.Hotel;
import com.tormero.anlvassistant.widget.ItemRemoveRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HotelManageActivity extends TitleActivity {

    ItemRemoveRecyclerView recyclerView;
    TextView tipText;

    HotelAdapter adapter = null;
    /**
     * The same list object is handed to the adapter; the confirmation dialog and the delete read
     * names and codes from it by position.
     */
    List<Hotel> hotels = null;
    /**
     * Row index of the pending delete, stored so that the success callback removes that row; it is
     * reset to -1 whenever the list is reloaded.
     */
    private int deletePosition = -1;

    private void initTitleBar() {
        setStatusBarStyle(R.color.colorTitleBar1);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        titleText.setText("旅馆管理");
    }

    public void initViews() {
        initTitleBar();
        loadHotels();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnItemClickListener(new ItemListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onPositionSelected(final int position) {
                // The listener passed here runs the delete with the same position that was
                // selected.
                showMessageCancel("提示", "确认删除：" + hotels.get(position).getHotelName(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteHotel(hotels.get(position).getHotelCode(), position);
                    }
                });
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dispose();
            }
        });
    }

    void openAddHotel() {
        if (isFastDoubleClick()) {
            return;
        }
        // request code for adding a hotel
        HotelAddActivity_.builder(mThis).startForResult(15);
    }

    void deleteHotel(String hotelCode, int position) {
        deletePosition = position;
        sendRequest(AlApplication.component.deleteHotel(hotelCode), true, true, new ResultCallback<String>() {

            @Override
            public void onSuccess(String result) {
                showMessage("删除成功");
                adapter.removeHotel(deletePosition);
                // Shows the tip text while rows remain and hides it once the last hotel is
                // deleted, following the same rule as loadHotels.
                tipText.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    void loadHotels() {
        // The tip stays hidden until the response shows whether any hotels exist.
        tipText.setVisibility(View.INVISIBLE);
        sendRequest(AlApplication.component.getHotels(), true, true, new ResultCallback<List<Hotel>>() {
            @Override
            public void onSuccess(List<Hotel> result) {
                // A fresh list makes any stored delete index invalid.
                deletePosition = -1;
                if (result == null || result.size() == 0) {
                    showMessage("没有旅馆");
                    tipText.setVisibility(View.INVISIBLE);
                } else {
                    tipText.setVisibility(View.VISIBLE);
                }
                hotels = result;
                // A new adapter replaces the old one on each load instead of updating it.
                adapter = new HotelAdapter(mThis, (ArrayList<Hotel>) result);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 15 is the code openAddHotel uses; other codes, or an add that was cancelled, leave the
        // list unchanged.
        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void refresh() {
        loadHotels();
    }
}
