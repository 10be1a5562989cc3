/*
 * Fills draft rows from Draft records whose content is a JSON string, read field by field through
 * CertificateUtils.getJsonString. Each row shows a combined name, the certificate number, either
 * the creation time or a red not-uploaded label, and a thumbnail. The thumbnail prefers the local
 * certificate file and falls back to the head photo when the certificate has neither a URL nor a
 * local file. When no usable file exists it loads a remote URL with the session cookie. One
 * RequestOptions built in the constructor is applied to every load.
 */
package com.tormero.anlvassistant.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.amulyakhare.textdrawable.TextDrawable;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.entity.Draft;
import com.tormero.anlvassistant.entity.PhotoType;
import com.tormero.anlvassistant.holder.DraftHolder;
import com.tormero.anlvassistant.service.ApiClient;
import com.tormero.anlvassistant.util.CertificateUtils;
import com.tormero.anlvassistant.util.DraftUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

public class DraftAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Draft> drafts;
    private RequestOptions requestOptions = new RequestOptions();
    public DraftAdapter(Context context, ArrayList<Draft> drafts) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.drafts = drafts;

        // Disk caching is off, so each bind reads the file or URL again. The placeholder is a text
        // drawable shown while loading, and the error drawable is red text on gray. The returned
        // options are assigned back to the field.
        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(TextDrawable.builder().beginConfig().fontSize((int) context.getResources().getDimension(R.dimen.activity_mini_textsize)).endConfig().buildRect("加载中...", Color.BLACK))
                .error(TextDrawable.builder().beginConfig().textColor(Color.RED).fontSize((int) context.getResources().getDimension(R.dimen.activity_mini_textsize)).endConfig().buildRect("加载失败", Color.GRAY))
                .priority(Priority.HIGH).dontAnimate().centerCrop();
    }

    /**
     * Removes from the list passed to the constructor, which is the same object, then redraws all
     * rows.
     */
    public void removeDraft(int index) {
        this.drafts.remove(index);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (drafts != null) {
            return drafts.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DraftHolder draftHolder = (DraftHolder) holder;
        String content = drafts.get(position).getContent();

        String name = CertificateUtils.getJsonString(content, "name", true);
        String certificateNumber = CertificateUtils.getJsonString(content, "certificateNumber", true);
        String editTimeString = drafts.get(position).getCreateTime();
        String certificateUrl = CertificateUtils.getJsonString(content, "certificatePhoto", true);
        String headPhotoUrl = CertificateUtils.getJsonString(content, "headPhoto", true);

        String enSurname = CertificateUtils.getJsonString(content, "englishSurname", true);
        String enName = CertificateUtils.getJsonString(content, "englishName", true);
        if (TextUtils.isEmpty(certificateNumber)) {
            certificateNumber = "";
        }

        // An unUpload value of 1 replaces the time with the not-uploaded label in red, and any
        // other value shows the time in gray. Setting the color in both branches keeps a recycled
        // row from showing the wrong one.
        if (drafts.get(position).getUnUpload() == 1) {
            editTimeString = "未上传";
            draftHolder.editTimeText.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            draftHolder.editTimeText.setTextColor(context.getResources().getColor(R.color.text_gray));
        }

        // 中文名字，英文，如果两个都有
        String enFullName;
        // Joins the English parts with a space when both exist, so surname S and name G give S G.
        // Either part alone is used as is.
        if (!TextUtils.isEmpty(enSurname)) {
            if (!TextUtils.isEmpty(enName)) {
                enFullName = enSurname + " " + enName;
            } else {
                enFullName = enSurname;
            }
        } else if (!TextUtils.isEmpty(enName)) {
            enFullName = enName;
        } else {
            enFullName = "";
        }

        // With no Chinese name the English name stands alone. With both, the English goes in
        // parentheses, so N with S G becomes N(S G).
        if (TextUtils.isEmpty(name)) {
            name = enFullName;
        } else if (!TextUtils.isEmpty(enFullName)) {
            name = name + "(" + enFullName + ")";
        }

        draftHolder.nameText.setText(name);
        draftHolder.editTimeText.setText(editTimeString);
        draftHolder.certificateText.setText(certificateNumber);
        File certificate = new File(DraftUtils.getDraftPath(drafts.get(position), PhotoType.CERTIFICATE));

        String url = certificateUrl;
        // The switch to the head photo happens only when the certificate URL is empty and its
        // local file is also missing. An existing but empty certificate file blocks the switch, so
        // with no URL that row ends up cleared.
        if (TextUtils.isEmpty(url) && !certificate.exists()) {
            certificate = new File(DraftUtils.getDraftPath(drafts.get(position), PhotoType.HEAD));
            url = headPhotoUrl;
        }

        RequestBuilder<Drawable> requestBuilder;
        // A local file is used only when it exists and has content; otherwise the URL chosen above
        // is loaded.
        if (certificate.exists() && certificate.length() > 0) {
            requestBuilder = Glide.with(context).load(certificate);
        } else if (!TextUtils.isEmpty(url)) {
            // The current ApiClient.sessionId is sent as the JSESSIONID cookie with the image
            // request.
            GlideUrl urlGlide =
                    new GlideUrl(url,
                            new LazyHeaders.Builder().addHeader("Cookie", "JSESSIONID=" + ApiClient.sessionId).build());

            requestBuilder = Glide.with(context).load(urlGlide);
        } else {
            // With no image source the row returns early without loading, after clearing the
            // picture a recycled view may hold from another row.
            Glide.with(context).clear(draftHolder.certificateImage);
            return;
        }

        requestBuilder.apply(requestOptions).into(draftHolder.certificateImage);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DraftHolder(inflater.inflate(R.layout.item_draft_manage, parent, false));
    }
}
