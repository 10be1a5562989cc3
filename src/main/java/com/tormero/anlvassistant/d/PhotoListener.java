/*
 * Reports whether loading a photo of the given PhotoType succeeded or failed.
 */
package com.tormero.anlvassistant.d;

import android.view.View;

import com.tormero.anlvassistant.entity.PhotoType;

public interface PhotoListener {
    void onPhotoLoaded(View view, PhotoType photoType);

    void onPhotoError(Throwable throwable, PhotoType photoType);
}
