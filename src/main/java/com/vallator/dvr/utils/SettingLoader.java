/*
 * Parses a menu file from assets with a pull parser into an ordered list of SettingItem objects.
 * Each item tag starts a new item, and each later option tag is attached to the latest item.
 */
package com.vallator.dvr.utils;

import android.content.Context;
import android.util.Xml;

import com.vallator.dvr.bean.SettingItem;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * 读取 assets 里的菜单定义：<item key title><option value>文字</option>…</item>，首个选项为初始值。
 */
public class SettingLoader {
    public static ArrayList<SettingItem> loadSettings(Context context, String menuName) {
        ArrayList<SettingItem> items = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(context.getAssets().open(menuName), "UTF-8");
            SettingItem item = null;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if ("item".equals(parser.getName())) {
                    item = new SettingItem();
                    item.setKey(parser.getAttributeValue(null, "key"));
                    item.setTitleId(parser.getAttributeValue(null, "title"));
                    items.add(item);
                } else if ("option".equals(parser.getName())) {
                    String value = parser.getAttributeValue(null, "value");
                    // nextText() reads the option's text and leaves the parser on its end tag, so
                    // the loop's next() resumes after the option.
                    String label = parser.nextText();
                    // Only the first option of an item also sets its current value and label; a
                    // repeated value replaces the earlier label in the options map.
                    if (item.getOptions().isEmpty()) {
                        item.setValue(value);
                        item.setLabel(label);
                    }
                    item.getOptions().put(value, label);
                }
            }
        } catch (Exception e) {
            // Any asset or parse error, such as a missing file, is rethrown unchecked, so callers
            // never get a partial list.
            throw new RuntimeException(e);
        }
        return items;
    }
}
