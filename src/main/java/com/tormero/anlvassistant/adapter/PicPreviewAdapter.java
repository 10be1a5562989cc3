/*
 * Shows one image per path, each loaded by Glide from the local file with its default options. The
 * create and bind overrides only delegate to the two helper methods.
 */
package com.tormero.anlvassistant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormero.anlvassistant.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows local image files by path.
 */
public class PicPreviewAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private ArrayList<String> paths;
    private Context context;

    public PicPreviewAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.paths = paths;
    }

    class PicPreviewViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        PicPreviewViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.picPreview);
        }
    }

    public PicPreviewViewHolder createPreviewViewHolder(ViewGroup viewGroup, int viewType) {
        // With a null parent, the item root's layout_ attributes are ignored, so RecyclerView
        // gives the row default layout params.
        View view = inflater.inflate(R.layout.item_pic_preview, null);
        return new PicPreviewViewHolder(view);
    }

    public void bindPreviewViewHolder(PicPreviewViewHolder holder, int position) {
        // Each bind starts a new load into the same ImageView, which replaces any request a
        // recycled view still holds.
        Glide.with(context).load(new File(paths.get(position))).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // paths must not be null, since the count is read straight from it.
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindPreviewViewHolder((PicPreviewViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createPreviewViewHolder(viewGroup, viewType);
    }
}
