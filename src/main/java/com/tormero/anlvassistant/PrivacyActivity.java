package com.tormero.anlvassistant;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Shows the privacy terms. With the extra "verify" true the user must answer: agree ends the screen
 * with RESULT_OK, disagree (or leaving with back) with RESULT_CANCELED. With "verify" false, or
 * without the extra, the terms are only shown and the answer buttons are hidden.
 *
 * Not a BaseActivity: the splash screen opens it before the app is set up, and BaseActivity would
 * restart the app then.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        boolean verify = getIntent().getBooleanExtra("verify", false);
        findViewById(R.id.privacyButtons).setVisibility(verify ? View.VISIBLE : View.GONE);
        setResult(RESULT_CANCELED);

        findViewById(R.id.privacyAgreeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.privacyDisagreeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
