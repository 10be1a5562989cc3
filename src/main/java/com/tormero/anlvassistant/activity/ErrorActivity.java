/*
 * Shows an error report screen. On creation it builds a report from device details, app version
 * and code, the current and build times, the logged-in user's hotel code and the stack trace
 * string passed in the starting intent. It writes that report to a timestamped file and uploads
 * the file as a multipart request. The report is kept in errorInfo and displayed once the views
 * are bound. The restart button looks up the package's launch activity by reflection and starts
 * it. uploadErrorLog must run before bindViews, because it sets both context and errorInfo, which
 * bindViews and the click handler read.
 */
package com.tormero.anlvassistant.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import timber.log.Timber;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.activity.base.NoTitleActivity;
import com.tormero.anlvassistant.entity.User;
import com.tormero.anlvassistant.update.ResultCallback;
import com.tormero.anlvassistant.util.DeviceInfo;
import com.tormero.anlvassistant.util.PermissionUtil;
import com.tormero.anlvassistant.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ErrorActivity extends NoTitleActivity {
    private String errorInfo;
    private Context context;

    /**
     * Takes the class name from the package manager's launch intent and loads it. It returns null
     * when the package has no launch intent or the class cannot be loaded, and the restart button
     * turns that null into a toast.
     */
    public static Class<? extends Activity> getRestartActivityClass(Context context) {
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            try {
                Class<?> clazz = Class.forName(intent.getComponent().getClassName());
                return (Class<? extends Activity>) clazz;
            } catch (ClassNotFoundException e) {
                Timber.e("Failed when resolving the restart activity class via getLaunchIntentForPackage: " + e.toString());
            }
        }
        return null;
    }

    // Writes the report to a log file; returns its path, or null without storage permission or on failure
    private String saveLogFile(String logInfo) {
        if (!PermissionUtil.hasPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            return null;
        }

        String fileName = null;
        FileOutputStream out = null;
        try {
            // The file name is the error directory followed by the current epoch milliseconds and
            // ".log", so every report gets a separate file.
            File logFile = new File(StoragePaths.ERROR_DIR + System.currentTimeMillis() + ".log");
            logFile.setWritable(true);
            out = new FileOutputStream(logFile);
            out.write(logInfo.getBytes());
            out.flush();
            // The stream is closed again in finally, so it is also released when write or flush
            // throws before this line.
            out.close();
            Timber.i("save file: %s", logFile.getAbsolutePath());
            // The path is assigned only after the write succeeded, so any exception leaves
            // fileName null and the upload is skipped.
            fileName = logFile.getAbsolutePath();
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileName;
    }

    private void uploadErrorLog() {
        // Must come first: buildErrorInfo on the next lines and the restart click handler both
        // read this field.
        context = this;
        String strace = getIntent().getStringExtra("extra_strace_message");

        // Kept in a field for bindViews to display. If the intent carries no trace extra, strace
        // is null and the concatenation appends the text "null".
        errorInfo = buildErrorInfo() + "\n strace \n" + strace;
        String filePath = saveLogFile(errorInfo);
        // A null path (no storage permission or a failed write) skips the upload entirely, but the
        // report is still shown on screen.
        if (filePath != null) {
            File file = new File(filePath);
            RequestBody file_body = RequestBody.create(MediaType.parse("text/plain"), file);
            // The file goes in the form field "internalFile" under its own name, with the
            // text/plain media type.
            MultipartBody.Part part = MultipartBody.Part.createFormData("internalFile", file.getName(), file_body);

            RequestBody call_back_desc_body = RequestBody.create(MediaType.parse("text/plain"), "log");
            RequestBody count_body = RequestBody.create(MediaType.parse("text/plain"), "1");
            // The file part goes with two text parts, a description "log" and a count "1". The
            // success callback ignores the returned entity.
            sendRequest(AlApplication.component.addFile(part,
                    call_back_desc_body, count_body),
                    true, true, new ResultCallback<com.tormero.anlvassistant.entity.File>() {
                        @Override
                        public void onSuccess(com.tormero.anlvassistant.entity.File data) {
                        }
                    });
        }
    }

    private void bindViews() {
        ((Button) findViewById(R.id.btn_restart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the context field set in uploadErrorLog.
                Class<? extends Activity> restartActivityClass = getRestartActivityClass(context);
                if (restartActivityClass != null) {
                    Intent mIntent = new Intent(context, restartActivityClass);
                    ErrorActivity.this.startActivity(mIntent);
                    // Finishing after the start removes the error screen, so it is not left behind
                    // the restarted activity.
                    ErrorActivity.this.finish();
                } else {
                    // The toast says the restart failed. The screen stays open so the user can
                    // still read the report.
                    Toast.makeText(context, "重启失败了", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ((TextView) findViewById(R.id.tv_erro_info)).setText(errorInfo);
    }

    /**
     * Every entry is a "key: value" pair followed by a space and a newline. The hotelCode entry is
     * appended only when a user is logged in.
     */
    private String buildErrorInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeviceName: ").append(DeviceInfo.getDeviceName()).append(" \n");
        sb.append("AppVersionName: ").append(DeviceInfo.getAppVersionName(context)).append("-").append(DeviceInfo.getAppVersionCode(context)).append(" \n");

        String pattern = "yyyy-MM-dd HH:mm:ss";
        // Uses a fixed locale so the output does not vary with the device language. The same
        // formatter is passed on to format the build time.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        sb.append("currentTime: ").append(dateFormat.format(new Date())).append(" \n");
        sb.append("BuildTime: ").append(DeviceInfo.getBuildTime(context, dateFormat)).append(" \n");

        User user = AlApplication.getCurrentUser();
        if (user != null) {
            sb.append("hotelCode: ").append(user.getHotelCode()).append(" \n");
        }

        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erro);

        // The upload comes before binding because bindViews shows errorInfo, which uploadErrorLog
        // fills.
        uploadErrorLog();
        bindViews();
    }
}
