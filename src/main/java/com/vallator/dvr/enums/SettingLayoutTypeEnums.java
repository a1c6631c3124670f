/*
 * value() is the ordinal, so TYPE_DIALOG is 0 and TYPE_SEEKBAR is 1; reordering the constants
 * changes both.
 */
package com.vallator.dvr.enums;

// 设置项的布局类型
public enum SettingLayoutTypeEnums {
    TYPE_DIALOG, TYPE_SEEKBAR;

    public int value() {
        return ordinal();
    }
}
