/*
 * Shows a mixed list of section titles and selectable pictures. Each item's getType decides its
 * row kind, and its getName is either the title text or the image source. Picture rows bind a
 * checkbox from isChecked and forward checkbox taps, image taps and long presses to two optional
 * listeners. They read the holder's adapter position at click time, so the number matches the
 * current list. A notify call with a payload rebinds only the checkbox and leaves the image load
 * alone. The adapter never changes isChecked itself.
 */
package com.tormero.anlvassistant.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.entity.PicSelect;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class PicSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<PicSelect> items;
    private OnPicCheckListener checkListener;
    private OnPicActionListener actionListener;
    RequestOptions requestOptions = new RequestOptions();

    @SuppressLint("CheckResult")
    public PicSelectAdapter(Context context, List<PicSelect> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;


        // Neither disk nor memory cache is used, so each bind decodes the image again. The chain's
        // result is not assigned back, which is what the CheckResult suppression covers.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(TextDrawable.builder().beginConfig().fontSize((int) context.getResources().getDimension(R.dimen.activity_mini_textsize)).endConfig().buildRect("加载中...", Color.BLACK))
                .error(TextDrawable.builder().beginConfig().textColor(Color.RED).fontSize((int) context.getResources().getDimension(R.dimen.activity_mini_textsize)).endConfig().buildRect("加载失败", Color.GRAY));
    }

    public PicSelect getItem(int index) {
        return items.get(index);
    }

    public void setCheckListener(OnPicCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setActionListener(OnPicActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 becomes a title row in onCreateViewHolder; every other value becomes a picture
        // row.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PicSelectViewHolder) {
            final PicSelectViewHolder realHolder = (PicSelectViewHolder) holder;
            realHolder.checkBox.setChecked(items.get(position).isChecked());

            realHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkListener != null) {
                        // Positions are read on click, not captured at bind, so rows moved by
                        // later inserts or removals report where they are now. During pending
                        // layout changes this can be NO_POSITION (-1).
                        checkListener.onCheckClick(holder.getAdapterPosition());
                    }
                }
            });

            // load image
            Glide.with(context)
                    .asDrawable()
                    .load(items.get(position).getName())
                    .apply(requestOptions)
                    .into(realHolder.imageView);

            realHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });

            realHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (actionListener != null) {
                        actionListener.onItemLongClick(holder.getAdapterPosition());
                    }
                    // Returning true consumes the long press, so no plain click follows it.
                    return true;
                }
            });
        } else if (holder instanceof PicTitleViewHolder) {
            PicTitleViewHolder picTitleViewHolder = (PicTitleViewHolder) holder;
            picTitleViewHolder.titleText.setText(items.get(position).getName());
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A non-empty payload on a picture row only syncs the checkbox. A title row, or an empty
        // payload list, gets the full bind.
        if (!payloads.isEmpty() && holder instanceof PicSelectViewHolder) {
            ((PicSelectViewHolder) holder).checkBox.setChecked(items.get(position).isChecked());
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // Both layouts inflate with a null parent, so the layout_ attributes on their roots
            // are ignored.
            View view = inflater.inflate(R.layout.item_pic_title, null);
            return new PicTitleViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_pic_select, null);
            return new PicSelectViewHolder(view);
        }
    }

    public class PicSelectViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        CheckBox checkBox;
        public PicSelectViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.imageView);
            checkBox = view.findViewById(R.id.imageCheckBox);
        }
    }

    public class PicTitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        public PicTitleViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.picTitle);
        }
    }

    /**
     * Reports the position of the tapped checkbox; the listener decides what checking means and
     * updates the item.
     */
    public interface OnPicCheckListener {
        void onCheckClick(int position);
    }

    public interface OnPicActionListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
    }
}
