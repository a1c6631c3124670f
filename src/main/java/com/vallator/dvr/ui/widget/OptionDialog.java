/*
 * Option picker built from a SettingItem's ordered option map; each showAt call swaps in that
 * item's rows and click handler before showing.
 */
package com.vallator.dvr.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallator.dvr.bean.SettingItem;

/**
 * 列出设置项的选项；点选后回调，由调用方关闭。
 */
public class OptionDialog extends AlertDialog {
    private final ListView list;
    private OptionListener listener;

    public interface OptionListener {
        void onOptionSelected(TextView view, String value, String label, SettingItem item);
    }

    public OptionDialog(Context context) {
        super(context);
        list = new ListView(context);
        setView(list);
    }

    public void setOptionListener(OptionListener listener) {
        this.listener = listener;
    }

    public void showAt(final TextView view, final SettingItem item) {
        // Both arrays come from the same insertion-ordered map, so index i pairs a value with its
        // label. For example, options added as "0" to Off and "1" to On give row 1 the value "1"
        // and the label On.
        final String[] values = item.getOptions().keySet().toArray(new String[0]);
        final String[] labels = item.getOptions().values().toArray(new String[0]);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        // The listener must be set before a row is tapped.
        list.setOnItemClickListener((p, v, i, id) -> listener.onOptionSelected(view, values[i], labels[i], item));
        show();
    }
}
