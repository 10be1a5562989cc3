/*
 * Stand-in for com.codbking.widget.bean.DateType (codbking's DatePicker library, not served by any
 * registry here): which fields the picker shows. The app only asks for year-month-day.
 */
package com.codbking.widget.bean;

public enum DateType {
    TYPE_YMD
}
