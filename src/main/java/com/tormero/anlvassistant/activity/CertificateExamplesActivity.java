/*
 * Shows five sample certificate images, loaded from drawable resources, under a title bar with the
 * left button shown and the right one hidden.
 */
package com.tormero.anlvassistant.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.TitleActivity;
import com.bumptech.glide.Glide;

public class CertificateExamplesActivity extends TitleActivity {

    TextView tv1;
    TextView tv2;
    TextView tv3;
    TextView tv4;
    TextView tv5;
    ImageView iv1;
    ImageView iv2;
    ImageView iv3;
    ImageView iv4;
    ImageView iv5;

    private void initTitleBar() {
        // Uses the second title bar colour, unlike the about and area screens.
        setStatusBarStyle(R.color.colorTitleBar2);
        titleText.setText("证件示例");
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
    }

    /**
     * Runs once the views are bound; each drawable goes into its own ImageView, iv1 through iv5.
     */
    void loadExamples() {
        initTitleBar();
        Glide.with(mThis)
                .load(R.drawable.lssfz)
                .into(iv1);
        Glide.with(mThis)
                .load(R.drawable.tbz_old)
                .into(iv2);
        Glide.with(mThis)
                .load(R.drawable.tbz_new)
                .into(iv3);
        Glide.with(mThis)
                .load(R.drawable.hxz_old)
                .into(iv4);
        Glide.with(mThis)
                .load(R.drawable.hxz_new)
                .into(iv5);
    }


}
