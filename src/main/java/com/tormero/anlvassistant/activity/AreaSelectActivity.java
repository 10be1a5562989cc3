/*
 * Lets the user pick an area from the locally stored effective areas, narrowed by a search box,
 * and returns the choice to the caller. initAreaList builds the adapter with the area code from
 * the intent, then wires selection, the list layout and the search watcher, and scrolls to the
 * preselected row. It needs the view fields bound first. Picking a row finishes with RESULT_OK and
 * the chosen area in the "area" extra.
 */
package com.tormero.anlvassistant.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.TitleActivity;
import com.tormero.anlvassistant.adapter.AreaAdapter;
import com.tormero.anlvassistant.adapter.TypeSelectAdapter;
import com.tormero.anlvassistant.entity.Area;
import com.tormero.anlvassistant.util.MaskTransformation;
import com.tormero.anlvassistant.util.RealmHelper;
import com.tormero.anlvassistant.widget.DividerLinearItemDecoration;

import java.util.List;

public class AreaSelectActivity extends TitleActivity {

    EditText keySearchEdit;
    TextView cancelBtn;
    ImageView backBtn;
    RecyclerView areaRecycleView;

    AreaAdapter adapter;
    LinearLayoutManager layoutManager;

    boolean isFirstLoad = true;
    int scrollPosition = 0;

    public void initAreaList() {
        setStatusBarStyle(R.color.colorTitleBar1);
        List<Area> areas = null;
        String code = getIntent().getStringExtra("areaCode");
        areas = RealmHelper.getEffectiveAreas();

        // The areaCode extra is null when absent. It goes to the adapter, whose selected position
        // is read further down for the first scroll.
        adapter = new AreaAdapter(mThis, areas, code);
        adapter.setListener(new TypeSelectAdapter.OnTypeSelectListener() {
            @Override
            public void onTypeSelected(int position) {
                Area area = null;
                // If the adapter is null, the result still carries RESULT_OK, with a null area.
                if (adapter != null)
                    area = adapter.getArea(position);

                Intent intent = new Intent();
                intent.putExtra("area", area);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        layoutManager = new LinearLayoutManager(mThis);
        areaRecycleView.setLayoutManager(layoutManager);
        areaRecycleView.addItemDecoration(new DividerLinearItemDecoration(this,
                LinearLayoutManager.VERTICAL, (int) getResources().getDimension(R.dimen.divider_spacing)));
        areaRecycleView.setAdapter(adapter);

        keySearchEdit.setTransformationMethod(new MaskTransformation());
        keySearchEdit.addTextChangedListener(searchWatcher);

        // A negative position means no row is preselected, so no scroll happens. The scroll is
        // posted so it runs on a later pass of the UI thread, after the adapter set above is in
        // place.
        final int position = ((AreaAdapter) areaRecycleView.getAdapter()).getSelectedPosition();
        if (position >= 0) {
            areaRecycleView.post(new Runnable() {
                @Override
                public void run() {
                    areaRecycleView.scrollToPosition(position);
                }
            });
        }
    }

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(adapter != null) {
                String key = s.toString();
                // Keys are upper-cased before filtering, e.g. typing "bj" filters with "BJ".
                adapter.filter(key.toUpperCase());
            }
        }
    };

    public void confirmAndFinish() {
        // Returns RESULT_OK without any data, so a caller reading the "area" extra gets nothing.
        setResult(RESULT_OK);
        finish();
    }

    public void goBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Detaches the watcher so text changes during teardown no longer reach the adapter.
        keySearchEdit.removeTextChangedListener(searchWatcher);
        super.onDestroy();
    }
}
