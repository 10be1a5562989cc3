/*
 * Update-check callbacks covering the start, an available update, progress and the finish.
 */
package com.tormero.anlvassistant.d;

import com.tormero.anlvassistant.entity.UpdateInfo;

public interface UpdateListener {
    void onStart();

    void onUpdateAvailable(UpdateInfo info);

    void onProgress(int percent);

    void onFinish();
}
