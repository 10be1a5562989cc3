/*
 * Backs a RecyclerView of Area rows that a typed keyword can narrow, with one highlighted row. Two
 * lists are held: areas is the full list, and filteredAreas is either that same list or a fresh
 * list of matches built by filter. Every row position the view uses indexes filteredAreas. The
 * constructor seeds the selection from an area code, a click hands the listener the visible
 * position, and binding highlights a row by comparing area identity.
 */
package com.tormero.anlvassistant.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.entity.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists areas and tracks one selected row; selection indexes the whole list (areas), so it stays
 * with its area whatever the filter shows.
 */
public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> {
    /**
     * -1 means nothing is selected; binding looks up areas only when the value is 0 or more.
     */
    private int selectedPosition = -1;
    private LayoutInflater inflater;
    private TypeSelectAdapter.OnTypeSelectListener listener;
    List<Area> areas;
    List<Area> filteredAreas;

    /**
     * Both lists start as the same reference, so indexOfAreaCode here searches the full list and
     * yields a full-list index.
     */
    public AreaAdapter(Context context, List<Area> areas, String selectAreaCode) {
        inflater = LayoutInflater.from(context);
        this.areas = areas;
        this.filteredAreas = areas;
        selectedPosition = indexOfAreaCode(selectAreaCode);
    }

    /**
     * 根据字母缩写筛选
     */
    private boolean compareKeyword(String sourceText, String keyword) {
        // Only sourceText is uppercased, so letters in keyword match only when typed in upper
        // case. A keyword longer than two is cut into two-letter pieces plus a tail, and each
        // piece must appear somewhere in the source, in any order: ABCDEFG needs AB, CD and EFG,
        // and ABC needs AB and C. An empty keyword or source gives false.
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(sourceText)) {
            sourceText = sourceText.toUpperCase();

            if (keyword.length() > 4) {
                if (sourceText.contains(keyword.substring(0, 2))
                    && sourceText.contains(keyword.substring(2, 4))
                    && sourceText.contains(keyword.substring(4))) return true;
            } else if (keyword.length() > 2) {
                if (sourceText.contains(keyword.substring(0, 2))
                        && sourceText.contains(keyword.substring(2))) return true;
            } else if (sourceText.contains(keyword)) {
                return true;
            }


        }
        return false;
    }

    /**
     * Returns the first position whose code equals areaCode exactly, or -1 for a null list, an
     * empty code or no match.
     */
    private int indexOfAreaCode(String areaCode) {
        if (filteredAreas != null && !TextUtils.isEmpty(areaCode)) {
            for (int i = 0; i < filteredAreas.size(); i++) {
                if (filteredAreas.get(i).getAreaCode().equals(areaCode)) return i;
            }
        }
        return -1;
    }

    /**
     * An index into the full areas list, not a position among the filtered rows.
     */
    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @NonNull
    @Override
    public AreaAdapter.AreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_area, parent, false);
        return new AreaViewHolder(view);

    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(@NonNull final AreaViewHolder holder, int position) {
        final int index = position;
        final Area area = filteredAreas.get(position);

        holder.nameText.setText(area.getFullname());
        holder.areaCodeText.setText(area.getAreaCode());
        holder.pinyinText.setText(area.getAreaPinyin());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPosition(areas.indexOf(area));
                // The listener gets the filtered position captured at bind time, which getArea
                // maps back to this same area. It is called with no null check, so setListener
                // must run before any row is tapped.
                listener.onTypeSelected(index);
            }
        });
        // Compares references, so the selected area is highlighted wherever filtering has moved
        // its row.
        holder.rootView.setSelected(selectedPosition >= 0 && area == areas.get(selectedPosition));
    }

    public class AreaViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView areaCodeText;
        TextView pinyinText;
        View rootView;
        public AreaViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            areaCodeText = itemView.findViewById(R.id.areaCodeText);
            pinyinText = itemView.findViewById(R.id.areaPinyinText);
            nameText = itemView.findViewById(R.id.areaNameText);
        }
    }

    public void setListener(TypeSelectAdapter.OnTypeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 筛选
     */
    public void filter(String keyword) {
        // Each call rebuilds matches from the full list, not from the last result. An area matches
        // when its uppercased code starts with keyword, when its pinyin passes compareKeyword, or
        // when its full name contains keyword with case kept. selectedPosition is left unchanged.
        if (!TextUtils.isEmpty(keyword)) {
            filteredAreas = new ArrayList<>();
            if (areas != null) {
                for (Area area : areas) {

                    if (area.getAreaCode().toUpperCase().startsWith(keyword)
                            || compareKeyword(area.getAreaPinyin(), keyword)
                            || area.getFullname().contains(keyword)) {
                        filteredAreas.add(area);
                    }

                }
            }

        } else {
            // An empty keyword restores the full list.
            this.filteredAreas = areas;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns null when index is past the end of the filtered list.
     */
    public Area getArea(int index) {
        if (filteredAreas != null && filteredAreas.size() > index) {
            return filteredAreas.get(index);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return filteredAreas == null ? 0 : filteredAreas.size();
    }
}
