/*
 * Callbacks for a clicked list item and a newly selected position.
 */
package com.tormero.anlvassistant.d;

import android.view.View;

public interface ItemListener {

    void onItemClick(View v, int position);

    void onPositionSelected(int newPosition);
}
