/*
 * Data for one setting shown on the settings screens. options keeps insertion order, so its key
 * list and value list line up by index, and OptionDialog and DvrSettingActivity use this to map a
 * chosen row back to its option key.
 */
package com.vallator.dvr.bean;

import java.util.LinkedHashMap;

/**
 * 一个设置项：options 为 选项值 -> 显示文字。
 */
public class SettingItem {
    private String type, key, title, value, selectedTitle;
    private final LinkedHashMap<String, String> options = new LinkedHashMap<>();

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    // 标题：资源id（数字）或文字
    public void setTitleId(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // 没有选中文字时显示值本身（如版本号）
    public String getSelectedTitle() {
        return selectedTitle != null ? selectedTitle : value;
    }

    public void setSelectedTitle(String selectedTitle) {
        this.selectedTitle = selectedTitle;
    }

    /**
     * Writes the same field as setSelectedTitle.
     */
    public void setLabel(String label) {
        selectedTitle = label;
    }

    /**
     * Returns the live map, so callers fill in the options through it.
     */
    public LinkedHashMap<String, String> getOptions() {
        return options;
    }
}
