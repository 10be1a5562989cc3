/*
 * Lists integer certificate type codes, showing each by the name AppState.getCertificateTypeName
 * returns. Taps are reported as positions to one OnTypeSelectListener, an interface that
 * AreaAdapter also uses.
 */
package com.tormero.anlvassistant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.util.AppState;

import java.util.List;

public class TypeSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    List<Integer> types;
    private OnTypeSelectListener listener;

    public TypeSelectAdapter(Context context, List<Integer> types) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.types = types;
    }

    public void setListener(OnTypeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PicTypeSelectViewHolder viewHolder = (PicTypeSelectViewHolder) holder;
        TextView typeText = viewHolder.typeText;

        typeText.setText(AppState.getCertificateTypeName(types.get(position)));
        // The position is fixed when the row is bound, and the listener is called with no null
        // check, so setListener has to run before the first tap.
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTypeSelected(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_pic_type, parent, false);
        return new PicTypeSelectViewHolder(view);
    }

    public class PicTypeSelectViewHolder extends RecyclerView.ViewHolder {
        TextView typeText;
        public PicTypeSelectViewHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.picTypeTv);
        }
    }

    /**
     * Receives a position in whichever list the calling adapter shows; for AreaAdapter that is the
     * filtered list.
     */
    public interface OnTypeSelectListener {
        void onTypeSelected(int position);
    }
}
