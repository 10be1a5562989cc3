/*
 * Collects free-text feedback and submits it. A text watcher caps the input at 500 bytes in GBK
 * encoding, toggles the empty hint and updates the count label. Going over the limit restores the
 * previous text and selection. Submitting ignores quick repeat clicks and empty text, sends the
 * text through the API service, and shows a toast and closes on success. Cancelling the base
 * class's dialog calls dispose. The views are bound by FeedbackActivity_ before init is called.
 */
package com.tormero.anlvassistant.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import timber.log.Timber;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.TitleActivity;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.view.MutiLineEditText;

public class FeedbackActivity extends TitleActivity
{
    MutiLineEditText feedbackText;
    TextView feedbackHintText, numHintText;

    /**
     * A snapshot of the selection and text taken in beforeTextChanged, used to undo an edit that
     * goes over the limit.
     */
    private int selectionStart = 0;
    private int selectionEnd = 0;

    private String lastText = "";
    /**
     * Set while afterTextChanged runs. The setText call there fires the watcher again, and this
     * flag makes those nested calls return early so the saved snapshot is not overwritten.
     */
    private boolean changing = false;

    // Limits the feedback to 500 GBK bytes, restoring the previous text and selection when exceeded
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (changing) {
                return;
            }
            lastText = feedbackText.getText().toString();
            selectionStart = feedbackText.getSelectionStart();
            selectionEnd = feedbackText.getSelectionEnd();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (changing) return;
            changing = true;
            String currentText = feedbackText.getText().toString();
            if ("".equals(currentText)) {
                feedbackHintText.setVisibility(View.VISIBLE);
            } else {
                feedbackHintText.setVisibility(View.INVISIBLE);
            }
            try {
                // In GBK, ASCII characters take one byte and Chinese characters take two. So 251
                // Chinese characters give 502 bytes, which is over 500 and gets reverted, while
                // 500 ASCII letters pass.
                int currentLength = currentText.getBytes("GBK").length;
                if (currentLength > 500) {
                    showMessage("超出文字上限");
                    feedbackText.setText(lastText);
                    // Selection indices are clamped to the restored text's length so setSelection
                    // never gets a position past the end.
                    if(selectionStart > feedbackText.length())
                    {
                        selectionStart = feedbackText.length();
                    }
                    if(selectionEnd > feedbackText.length())
                    {
                        selectionEnd = feedbackText.length();
                    }

                    feedbackText.setSelection(selectionStart, selectionEnd);
                } else {
                    // The counter changes only for accepted text, so after a revert it keeps the
                    // last accepted count.
                    numHintText.setText(currentLength + "/500");
                }
            }
            catch (Exception e) {
                // Any exception, such as an unsupported encoding, is only logged. The flag below
                // is still cleared.
                Timber.e(e);
            }
            changing = false;
        }
    };

    private void initTitleBar()
    {
        setStatusBarStyle(R.color.colorTitleBar1);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        titleText.setText("意见反馈");
    }

    @Override
    protected void refresh()
    {

    }

    /**
     * Called from FeedbackActivity_.onViewChanged after feedbackText and the hint fields are
     * assigned.
     */
    public void init()
    {
        initTitleBar();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the base dialog calls dispose.
                dispose();
            }
        });

        feedbackText.addTextChangedListener(textWatcher);
    }

    void feedbackSubmitBtn()
    {
        if (isFastDoubleClick())
        {
            return;
        }

        String feedbackString = feedbackText.getText().toString();
        if(feedbackString.isEmpty()){
            showMessage("请填写内容");
            return;
        }
        // Only success is handled here: a toast, then the screen closes.
        sendRequest(AlApplication.component.feedback(feedbackString), true, true, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                showMessage("反馈成功！");
                finish();
            }
        });
    }
}
