/*
 * Fills the recognition-result screen from the document last stored in AppState. A non-zero
 * testType extra selects the passport; otherwise the ID card is used. Image fields arrive as
 * Base64 text; they are decoded and handed to Glide, then blanked, so the JSON shown in
 * resultTextView carries only the text fields. showResult needs the image views, the result text
 * and the title-bar fields to be bound before it runs.
 */
package com.tormero.anlvassistant.activity;

import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.TitleActivity;
import com.tormero.anlvassistant.entity.Idcard;
import com.tormero.anlvassistant.entity.Passport;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.JsonUtils;
import com.bumptech.glide.Glide;

import base.log.Logger;

public class NetRecogResultActivity extends TitleActivity {
    ImageView headImageView;
    ImageView cutImageView;
    TextView resultTextView;

    public void showResult() {
        setStatusBarStyle(R.color.colorTitleBar1);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        titleText.setText("网络识别结果");
        // Makes the JSON text scroll inside its own view instead of being cut off.
        resultTextView.setMovementMethod(new ScrollingMovementMethod());
        try {
            // 0 is also the default when the extra is absent, so a launch without it shows the ID
            // card.
            int type = getIntent().getIntExtra("testType", 0);
            if (type != 0) {
                Passport passport = AppState.getPassport();
                if (!TextUtils.isEmpty(passport.getCropped_image())) {
                    Glide.with(mThis).load(Base64.decode(passport.getCropped_image(), Base64.NO_WRAP)).into(cutImageView);
                }
                // The Base64 has already been decoded to bytes for Glide, so blanking the field on
                // the object AppState returned does not affect the image being loaded.
                passport.setCropped_image("");
                resultTextView.setText(JsonUtils.toJson(passport));
            } else {
                Idcard data = AppState.getIdcard();
                if (!TextUtils.isEmpty(data.getCropped_image())) {
                    Glide.with(mThis).load(Base64.decode(data.getCropped_image(), Base64.NO_WRAP)).into(cutImageView);
                }
                if (data.getHead_portrait() != null && !TextUtils.isEmpty(data.getHead_portrait().getImage())) {
                    Glide.with(mThis).load(Base64.decode(data.getHead_portrait().getImage(), Base64.NO_WRAP)).into(headImageView);
                }
                data.setCropped_image("");
                data.setHead_portrait(null);
                resultTextView.setText(JsonUtils.toJson(data));
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
