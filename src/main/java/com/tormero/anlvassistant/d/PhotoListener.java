package com.tormero.anlvassistant.d;

import android.view.View;

import com.tormero.anlvassistant.entity.PhotoType;

public interface PhotoListener {
    void onPhotoClick(View view, PhotoType photoType);

    void onPhotoError(Throwable throwable, PhotoType photoType);
}
