/*
 * Shows statistics for each hotel as cards in a vertical list and opens hotel management from the
 * title bar. initViews configures the title and recycler, then loadStatistics fetches the figures
 * and installs a new adapter that holds them. Coming back from management under request code 16
 * reloads the figures whatever the result code, because deletions made there change the list.
 */
package com.tormero.anlvassistant.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.activity.base.TitleActivity;
import com.tormero.anlvassistant.entity.HotelStatistic;

import java.util.List;

public class HotelStatisticActivity extends TitleActivity {

    RecyclerView recyclerView;
    TextView emptyTip;

    /**
     * Rebuilt on every load; holds the list returned by the server.
     */
    private RecyclerViewAdapter adapter;

    private void initTitleBar() {
        setStatusBarStyle(R.color.colorTitleBar1);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("管理");
        titleText.setText("旅馆统计");
    }

    public void initViews() {
        initTitleBar();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // Tells RecyclerView that item changes do not alter its own size, so it can skip a full
        // layout pass when the adapter updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when isFastDoubleClick reports true, so a repeated tap does not
                // start management twice.
                if (isFastDoubleClick()) {
                    return;
                }
                // request code for hotel management
                HotelManageActivity_.builder(mThis).startForResult(16);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dispose();
            }
        });

        // Loads last, after the recycler has its layout manager and the dialog has its cancel
        // handler.
        loadStatistics();
    }

    private void loadStatistics() {
        sendRequest(AlApplication.component.getHotelStatistics(), true, true, new ResultCallback<List<HotelStatistic>>() {
            @Override
            public void onSuccess(List<HotelStatistic> result) {
                // The tip is visible only for a null or empty result; the adapter is still
                // replaced so that old cards disappear.
                emptyTip.setVisibility((result == null || result.size() == 0) ? View.VISIBLE : View.INVISIBLE);
                adapter = new RecyclerViewAdapter(result, mThis);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code reloads here: HotelManageActivity never sets a result, so returning from
        // it arrives as cancelled even after deletions.
        if (requestCode == 16) {
            loadStatistics();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void refresh() {
        loadStatistics();
    }

    /**
     * Binds one HotelStatistic to each card; a null list is treated as empty.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.StatisticViewHolder> {
        /**
         * 继承与RecyclerView.ViewHolder,为了避免每次绑定view的时候都要重新findviewById.
         */
        class StatisticViewHolder extends RecyclerView.ViewHolder {
            ImageView hotelImage;

            TextView hotelName;
            TextView todayCheckin;
            TextView todayVisit;
            TextView todayLeave;
            TextView totalRegistration;
            TextView totalCheckin;
            TextView totalRoom;
            TextView checkinRoom;

            CardView cardView;

            /**
             * The layout must provide every id looked up here; a missing text or card id leaves
             * that field null, and onBindViewHolder then fails on it.
             */
            public StatisticViewHolder(View itemView) {
                super(itemView);
                //获取定义的view
                cardView = (CardView) itemView.findViewById(R.id.statisticCardView);

                hotelImage = (ImageView) itemView.findViewById(R.id.hotelImg);
                hotelName = (TextView) itemView.findViewById(R.id.hotelText);
                todayCheckin = (TextView) itemView.findViewById(R.id.todayCheckIn);
                todayVisit = (TextView) itemView.findViewById(R.id.todayVisit);
                todayLeave = (TextView) itemView.findViewById(R.id.todayLeave);
                totalRegistration = (TextView) itemView.findViewById(R.id.totalCheckIn);
                totalCheckin = (TextView) itemView.findViewById(R.id.totalCheckIning);
                totalRoom = (TextView) itemView.findViewById(R.id.totalRoom);
                checkinRoom = (TextView) itemView.findViewById(R.id.totalOccupy);

            }
        }

        private Context context;
        private List<HotelStatistic> hotelStatistics;


        public RecyclerViewAdapter(List<HotelStatistic> hotelStatistics, Context context) {
            this.hotelStatistics = hotelStatistics;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Null-safe count: a null result from the server shows no cards instead of failing.
            return hotelStatistics != null ? hotelStatistics.size() : 0;
        }

        @Override
        public void onBindViewHolder(StatisticViewHolder holder, int position) {
            // 绑定每个item view
            final HotelStatistic statistic = hotelStatistics.get(position);
            holder.hotelName.setText(statistic.getHotelName());
            // String.valueOf turns each count into text; an int passed straight to setText would
            // be read as a string resource id.
            holder.todayCheckin.setText(String.valueOf(statistic.getTodayCheckin()));
            holder.todayVisit.setText(String.valueOf(statistic.getTodayVistor()));
            holder.todayLeave.setText(String.valueOf(statistic.getTodayCheckout()));
            holder.totalRegistration.setText(String.valueOf(statistic.getTotalRegistration()));
            holder.totalCheckin.setText(String.valueOf(statistic.getTotalCheckin()));
            holder.totalRoom.setText(String.valueOf(statistic.getTotalRoom()));
            holder.checkinRoom.setText(String.valueOf(statistic.getCheckinRoom()));

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public StatisticViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent gives the card proper layout params, while false leaves
            // attaching it to RecyclerView.
            View v = LayoutInflater.from(context).inflate(R.layout.item_hotel_statistic, parent, false);
            StatisticViewHolder statisticViewHolder = new StatisticViewHolder(v);
            return statisticViewHolder;
        }
    }
}
