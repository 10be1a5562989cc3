/*
 * Turns an update-check JSON response from a stream into an UpdateInfo. The stream is read to the
 * end, closed, decoded with the platform default charset and parsed, and the fields under "result"
 * are copied when "succ" is true.
 */
package com.tormero.anlvassistant.update;

import com.tormero.anlvassistant.entity.UpdateInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class UpdateInfoParser {

    public static UpdateInfo parse(InputStream is) throws Exception {
        if (is == null)
            return null;
        String respText = new String(readAll(is));
        is.close();
        // Malformed JSON throws here, outside the try, so it reaches the caller instead of
        // becoming null.
        JSONObject resp = new JSONObject(respText);
        UpdateInfo updateInfo = new UpdateInfo();

        try {
            Boolean succ = resp.getBoolean("succ");
            // With succ false the method returns an UpdateInfo with no fields set. A missing or
            // mistyped key, including succ itself, gives null instead.
            if (succ) {
                JSONObject info = resp.getJSONObject("result");
                updateInfo.setApkUrl(info.getString("apkUrl"));
                updateInfo.setAppName(info.getString("appName"));
                updateInfo.setVersionCode(info.getString("versionCode"));
                updateInfo.setVersionName(info.getString("versionName"));
                updateInfo.setChangeLog(info.getString("changeLog"));
                updateInfo.setMd5(info.getString("md5"));
                updateInfo.setUpdateTips(info.getString("updateTips"));
                updateInfo.setForceUpgrade(info.getBoolean("forceUpgrade"));
            }
        } catch (Exception e) {
            updateInfo = null;
        }
        return updateInfo;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        // Copies up to 1024 bytes per read until read returns -1 at the end of the stream.
        while ((len = is.read(data)) != -1) {
            os.write(data, 0, len);
        }
        is.close();
        os.close();
        data = os.toByteArray();
        return data;
    }
}
