/*
 * Step header for multi-step flows: setStep labels up to three step views by flow type and
 * highlights the current step. The views are looked up on every call, so it must run after a
 * layout with step1btn, step2btn, step3btn and stepHead has been set.
 */
package com.tormero.anlvassistant.activity.base;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormero.anlvassistant.R;

/**
 * Class StepActivity
 */
public class StepActivity extends TitleActivity {
    TextView step1btn;
    TextView step2btn;
    TextView step3btn;
    LinearLayout stepHead;
    /**
     * Fields filled by setStep; stepHead is looked up only when the header is hidden.
     */
    public void setStep(int step,int type) {
        step1btn = (TextView)findViewById(R.id.step1btn);
        step2btn = (TextView)findViewById(R.id.step2btn);
        step3btn = (TextView)findViewById(R.id.step3btn);
        String t1 = "";
        String t2 = "";
        String t3 = "";
        // Types 1 and 4 have three steps, while 2, 3 and 6 have two; any other type leaves all
        // labels empty and count at 3.
        int count = 3;
        switch (type){
            case 1:
                count = 3;
                t1 = "1.录入身份信息";
                t2 = "2.拍摄现场照片";
                t3 = "3.提交查验";
                break;
            case 2:
                count = 2;
                t1 = "1.拍摄照片";
                t2 = "2.确认上传";
                break;
            case 3:
                count = 2;
                t1 = "1.拍摄照片";
                t2 = "2.确认上传";
                break;
            case 4:
                count = 3;
                t1 = "1.选择照片类型";
                t2 = "2.添加照片";
                t3 = "3.确认上传";
                break;
            case 6:
                count = 2;
                t1 = "1.选择照片类型";
                t2 = "2.添加照片";
                break;
        }
        // The third label is set even for two-step flows; it is empty there and hidden just below.
        step1btn.setText(t1);
        step2btn.setText(t2);
        step3btn.setText(t3);
        switch (count){
            case 2:
                step3btn.setVisibility(View.GONE);
                break;
        }
        // For step n, earlier steps get the passed style and step n the passing style; e.g. step 2
        // makes the first passed-left and the second passing-center.
        switch(step){
            case 1:
                step1btn.setBackgroundResource(R.drawable.step_head_item_passing_left);
                step1btn.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                step1btn.setBackgroundResource(R.drawable.step_head_item_passed_left);
                step1btn.setTextColor(getResources().getColor(R.color.step_head_passed_text_color));
                step2btn.setBackgroundResource(R.drawable.step_head_item_passing_center);
                step2btn.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                step1btn.setBackgroundResource(R.drawable.step_head_item_passed_left);
                step1btn.setTextColor(getResources().getColor(R.color.step_head_passed_text_color));
                step2btn.setBackgroundResource(R.drawable.step_head_item_passed_center);
                step2btn.setTextColor(getResources().getColor(R.color.step_head_passed_text_color));
                step3btn.setBackgroundResource(R.drawable.step_head_item_passing_center);
                step3btn.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                // Any step outside 1 to 3, such as 0, hides the whole header instead.
                stepHead = (LinearLayout)findViewById(R.id.stepHead);
                stepHead.setVisibility(View.GONE);

        }

    }
}
