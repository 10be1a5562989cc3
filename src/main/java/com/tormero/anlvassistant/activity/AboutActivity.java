/*
 * Shows the about screen: version name and code from the package manager, a contact line whose
 * value is copied to the clipboard on long press, and a button that opens the privacy screen. The
 * view fields are filled by the subclass, which then calls showVersionInfo. showVersionInfo ends
 * by running setupViews, so the views must be bound before either one is called.
 */
package com.tormero.anlvassistant.activity;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import timber.log.Timber;

import com.tormero.anlvassistant.PrivacyActivity;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.TitleActivity;

public class AboutActivity extends TitleActivity {

    TextView versionText;
    TextView contactText;

    Button protocolButton;

    /**
     * Configures the title bar and wires the listeners; protocolButton is looked up here instead
     * of being bound with the other views.
     */
    private void setupViews() {
        setStatusBarStyle(R.color.colorTitleBar1);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        titleText.setText("关于我们");

        contactText.setClickable(true);
        contactText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies only the part after the first colon, e.g. "Tel:123" gives "123". With
                    // no colon the index fails, the exception is logged and false is returned, so
                    // the long press is not consumed.
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", contactText.getText().toString().split(":")[1]));
                    Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                    showMessage("已复制到粘贴板");
                    return true;
                } catch (Exception e) {
                    Timber.e(e);
                }
                return false;
            }
        });

        protocolButton = findViewById(R.id.btnProtocol);
        protocolButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, PrivacyActivity.class);
                intent.putExtra("verify", false);
                startActivity(intent);
            }
        });
    }

    public void showVersionInfo() {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            // E.g. versionName 1.2.0 and versionCode 12 give the client_version text followed by
            // "1.2.0[12]". If the package lookup fails, the text is left unchanged and setupViews
            // still runs.
            versionText.setText(getString(R.string.client_version) + pi.versionName + "[" + Integer.toString(pi.versionCode) + "]");
        } catch (PackageManager.NameNotFoundException e) {
        }
        setupViews();
    }
}
