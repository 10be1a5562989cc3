/*
 * Stand-in for com.codbking.widget.OnChangeLisener (codbking's DatePicker library, not served by
 * any registry here): told the date each time the picker's date changes.
 */
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
