/*
 * Shows the dashcam settings as a RecyclerView list. Each SettingItem becomes either a tappable
 * row that opens a dialog or, for Volume and EV items with exactly two options, a seek-bar row.
 * Taps are routed by item key: confirm dialogs for factory reset and SD formatting, password
 * dialogs for the Wi-Fi key, a loading dialog for Agreement, and a shared option dialog for
 * everything else. The adapter registers itself as the listener of the option and confirm dialogs,
 * so choices come back through onOptionSelected and onConfirm. Those methods send the change
 * through WifiApi and, when the response contains the OK code, update the SettingItem and redraw
 * the list. Dialogs are created on first use and then reused, and every device request except the
 * seek-bar one first cancels requests tagged "heartbeat".
 */
package com.vallator.dvr.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vallator.dvr.R;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.bean.SettingItem;
import com.vallator.dvr.enums.SettingLayoutTypeEnums;
import com.vallator.dvr.ui.widget.ConfirmDialog;
import com.vallator.dvr.ui.widget.Dialog.LoadingDialog;
import com.vallator.dvr.ui.widget.Dialog.MessageDialog;
import com.vallator.dvr.ui.widget.OptionDialog;
import com.vallator.dvr.utils.PrefUtils;
import com.vallator.dvr.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.api.WifiApi;
import dvr.oneed.com.ait_wifi_lib.common.WifiCodes;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceHelper;
import dvr.oneed.com.ait_wifi_lib.utils.WifiInfoUtils;
import dvr.oneed.com.ait_wifi_lib.utils.WifiLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * Acts as both option and confirm listener, so a single instance receives every dialog result and
 * must tell the cases apart by item key or confirm tag.
 */
public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OptionDialog.OptionListener, ConfirmDialog.ConfirmListener {

    private Context context;
    private ArrayList<SettingItem> items;
    /**
     * Set before any selection can arrive, because the adapter becomes its listener only when it
     * is created; saveSetting and onOptionSelected rely on this when they dismiss it.
     */
    private OptionDialog optionDialog;
    private ConfirmDialog confirmDialog;
    private LoadingDialog loadingDialog;
    /**
     * Both are created on the first matching confirm and reused afterwards; formatDialog can also
     * be closed from outside through dismissFormatDialog.
     */
    MessageDialog resetDialog;
    MessageDialog formatDialog;
    /**
     * Only the character at index 19 is read, as the rear-camera flag for the VideoRes check.
     */
    private String deviceStatus;

    public SettingAdapter(Context context, ArrayList<SettingItem> items, String deviceStatus) {
        this.context = context;
        this.items = items;
        this.deviceStatus = deviceStatus;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        SettingItem item = items.get(position);
        // Volume or EV with exactly two options gets the seek-bar layout; every other item,
        // including Volume or EV with three or more options, gets the dialog layout. For example,
        // EV with options "0" and "10" becomes a seek bar, while EV with five options becomes a
        // dialog row.
        return ("Volume".equals(item.getKey()) || "EV".equals(item.getKey())) ? (item.getOptions().size() == 2 ? SettingLayoutTypeEnums.TYPE_SEEKBAR.value() : SettingLayoutTypeEnums.TYPE_DIALOG.value()) : SettingLayoutTypeEnums.TYPE_DIALOG.value();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int itemViewType = getItemViewType(position);
        final SettingItem item = items.get(position);
        if (itemViewType == SettingLayoutTypeEnums.TYPE_DIALOG.value()) {
            final DialogViewHolder vh = (DialogViewHolder) holder;
            updateItemStyle(item, vh.ivNext, vh.dvr_parent);
            setTitleText(item.getTitle(), vh.tvTitle);
            setTitleText(item.getSelectedTitle(), vh.tvSelectedTitle);
            // The tag keeps the raw device value while the text shows the display title;
            // saveSetting updates both together.
            setTagText(item.getValue(), vh.tvSelectedTitle);
            // The holder is stored on the row so the click handler can look up the item by its
            // current layout position instead of relying on the position passed to this bind.
            vh.dvr_parent.setTag(vh);
            vh.dvr_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("FactoryReset".equals(item.getKey())) {
                        showConfirmDialog(R.string.xhf_return_default_dialog, item.getKey());
                    } else if ("Net.WIFI_AP.CryptoKey".equals(item.getKey())) {
                        // 调用接口获取wifi名字
                        String ssid = WifiInfoUtils.getSsid(context);
                        // 判断机型是否为D100/D150，满足条件直接输入密码
                        if (!TextUtils.isEmpty(ssid) && (ssid.contains("D150") || ssid.contains("D100")) || WifiInfoUtils.isSupported(ssid)) {
                            showPasswordInputDialog();
                        } else {
                            showDefaultPasswordDialog();
                        }
                    } else if ("SD0".equals(item.getKey())) {
                        showConfirmDialog(R.string.dvr_format_sd_really, item.getKey());
                    } else if ("FWversion".equals(item.getKey()) || "AppVersion".equals(item.getKey())) {
                        // Version rows show information only; updateItemStyle has also made them
                        // non-clickable.
                        return;
                    } else if ("Agreement".equals(item.getKey())) {
                        // Built once as a non-cancelable dialog with a cancel-labelled button, and
                        // shown only when it is not already visible.
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(context);
                            loadingDialog.setCancelable(false);
                            loadingDialog.setup();
                            loadingDialog.setButtonText(context.getResources().getString(R.string.cancel));
                        }
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    } else {
                        // The key check above used the captured item, but the option dialog is
                        // opened for the item at the holder's current position.
                        DialogViewHolder viewHolder = (DialogViewHolder) v.getTag();
                        int layoutPosition = viewHolder.getLayoutPosition();
                        SettingItem settingItem = items.get(layoutPosition);
                        showOptionDialog(settingItem, viewHolder.tvSelectedTitle);
                    }
                }
            });
        } else if (itemViewType == SettingLayoutTypeEnums.TYPE_SEEKBAR.value()) {
            final SeekBarViewHolder vh = (SeekBarViewHolder) holder;
            updateItemStyle(item, vh.ivNext, vh.dvr_parent);
            // 取前两个选项作为进度范围
            Iterator<String> iterator = item.getOptions().keySet().iterator();
            int minProgress = 0;
            int maxProgress = 10;
            if (iterator.hasNext()) {
                minProgress = parseDigits(iterator.next());
            }
            if (iterator.hasNext()) {
                maxProgress = parseDigits(iterator.next());
            }
            // Swapped so that keys arriving as "10" then "0" still give min 0 and max 10.
            if (maxProgress < minProgress) {
                int temp = maxProgress;
                maxProgress = minProgress;
                minProgress = temp;
            }
            // SeekBar.setMin exists only from API 26; on older devices the bar keeps its default
            // minimum of 0 and only max applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vh.mSeekBar.setMin(minProgress);
            }
            setTitleText(item.getTitle(), vh.tvTitle);
            vh.mSeekBar.setMax(maxProgress);
            vh.dvr_parent.setClickable(false);
            // The stored value is reduced to its digits, so "EV5" gives progress 5.
            vh.mSeekBar.setProgress(parseDigits(item.getValue()));
            if ("Volume".equals(item.getKey())) {
                vh.ivLast.setImageResource(R.mipmap.icon_volumn_dec);
                vh.ivNext.setImageResource(R.mipmap.icon_volumn_inc);
            } else if ("EV".equals(item.getKey())) {
                vh.ivLast.setImageResource(R.mipmap.icon_ev_dec);
                vh.ivNext.setImageResource(R.mipmap.icon_ev_inc);
            }
            // Only the end of a drag sends a value, so one drag produces one request.
            vh.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if ("Volume".equals(item.getKey())) {
                        // Volume sends the bare progress, while EV sends it with an "EV" prefix,
                        // e.g. progress 3 becomes "EV3".
                        sendSeekBarValue(seekBar, item, "");
                    } else if ("EV".equals(item.getKey())) {
                        sendSeekBarValue(seekBar, item, "EV");
                    }
                }
            });
        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the dialog type inflates the seek-bar layout.
        if (viewType == SettingLayoutTypeEnums.TYPE_DIALOG.value()) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_dialog, parent, false);
            return new DialogViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_seekbar, parent, false);
            return new SeekBarViewHolder(view);
        }
    }

    /**
     * Views are bound by id through ButterKnife when the holder is created; the row, arrow, title
     * and selected-title text are reused across binds.
     */
    public class DialogViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.iv_next)
        ImageView ivNext;
        @Bind(R.id.tv_title)
        TextView tvTitle;
        @Bind(R.id.tv_selected_title)
        TextView tvSelectedTitle;
        @Bind(R.id.dvr_parent)
        LinearLayout dvr_parent;

        public DialogViewHolder(@NonNull View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds the decrease and increase icons, title and SeekBar; bind sets the icons per key.
     */
    public class SeekBarViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.iv_next)
        ImageView ivNext;
        @Bind(R.id.iv_last)
        ImageView ivLast;
        @Bind(R.id.tvTitle)
        TextView tvTitle;
        @Bind(R.id.mSeekBar)
        SeekBar mSeekBar;
        @Bind(R.id.dvr_parent)
        LinearLayout dvr_parent;

        public SeekBarViewHolder(@NonNull View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    // 解析非常规字符串里的数字
    private int parseDigits(String content) {
        // Keeps only the digits 0-9 and joins them, so "v1.2" gives 12 and "-3" gives 3. Null,
        // empty or digit-free text gives 0, and a digit run beyond int range makes
        // Integer.parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(content)) return 0;
        String result = content.replaceAll("[^0-9]", "");
        if (!TextUtils.isEmpty(result)) {
            return Integer.parseInt(result);
        } else {
            return 0;
        }
    }

    private void showDefaultPasswordDialog() {
        // After input, the heartbeat is cancelled and the password is sent. On an OK response the
        // password is saved under "wifi_pwd", "reset_wifi" is stored as "ok", and the device is
        // told to reboot with no callback.
        MessageDialog dialog = new MessageDialog(context, "123456", true, new MessageDialog.DialogListener() {
            @Override
            public void onInput(String ssid, final String password) {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                WifiApi.getInstance().setWifiPassword(context, password, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        // Success is decided by a substring match on the response body, not by
                        // parsing it.
                        if (response.contains(WifiCodes.RESPONSE_OK)) {
                            showResultToast(true);
                            // 输入完密码后把其保存到sp里
                            PreferenceHelper.putString(context, "wifi_pwd", password);
                            // 密码修改成功后重启车机
                            PrefUtils.putString(context, "reset_wifi", "ok");
                            WifiApi.getInstance().reboot(context, null);
                        } else {
                            showResultToast(false);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        showResultToast(false);
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    private void showPasswordInputDialog() {
        MessageDialog dialog = new MessageDialog(context, new MessageDialog.DialogListener() {
            @Override
            public void onInput(String ssid, final String password) {
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                // settingsActive stays false while the password request runs and is set back to
                // true in onAfter; beyond that the flow is the same as showDefaultPasswordDialog.
                DvrApp.settingsActive = false;
                WifiApi.getInstance().setWifiPassword(context, password, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (response.contains(WifiCodes.RESPONSE_OK)) {
                            showResultToast(true);
                            // 输入完密码后把其保存到sp里
                            PreferenceHelper.putString(context, "wifi_pwd", password);
                            // 密码修改成功后重启车机
                            PrefUtils.putString(context, "reset_wifi", "ok");
                            WifiApi.getInstance().reboot(context, null);
                        } else {
                            showResultToast(false);
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        DvrApp.settingsActive = true;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        showResultToast(false);
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Does nothing if the format dialog was never created or is already hidden.
     */
    public void dismissFormatDialog() {
        if (formatDialog != null && formatDialog.isShowing()) {
            formatDialog.dismiss();
        }
    }

    /**
     * Accepts "prefix###title" and uses only the first two parts. A title made only of digits is
     * treated as a string resource id and shown after the prefix. A non-numeric title is shown
     * without the prefix.
     */
    private void setTitleText(String content, TextView view) {
        if (TextUtils.isEmpty(content)) {
            view.setText("");
            return;
        }
        // 格式为 前缀###标题
        String takeFlag = "";
        String[] split = content.split("###");
        if (split.length > 1) {
            content = split[1];
            takeFlag = split[0];
        }
        // 正则表达式判断是否为纯数字
        if (Pattern.matches("^\\d+$", content)) {
            try {
                content = context.getResources().getString(Integer.parseInt(content));
            } catch (Exception ignored) {
                // 不是有效的资源id时直接显示数字
            } catch (Throwable t) {
                view.setText(takeFlag);
                throw t;
            }
            view.setText(takeFlag + content);
        } else {
            view.setText(content);
        }
    }

    /**
     * 需要二次确认dialog显示
     */
    private void showConfirmDialog(int messageId, String tag) {
        // One confirm dialog serves both actions; the key set here is the tag onConfirm later
        // receives to choose between formatting and reset.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context);
            confirmDialog.setConfirmListener(this);
        }
        confirmDialog.setConfirmKey(tag);
        confirmDialog.setMessage(context.getResources().getString(messageId));
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    private void sendSeekBarValue(final SeekBar seekBar, final SettingItem item, final String prefix) {
        // The progress is read again when the response arrives, so the value stored in the item is
        // the bar's position at that moment with the same prefix as the one sent.
        WifiApi.getInstance().setParam(context, item.getKey(), prefix + seekBar.getProgress(), new StringCallback() {
            @Override
            public void onResponse(String response) {
                // 解析返回的数据看成功还是失败
                if (response.contains(WifiCodes.RESPONSE_OK)) {
                    showResultToast(true);
                    // 更改状态。。。
                    item.setValue(prefix + seekBar.getProgress());
                    // Rebinds every row, not just the changed one.
                    notifyDataSetChanged();
                } else {
                    showResultToast(false);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                showResultToast(false);
            }
        });
    }

    /**
     * A cancelled dialog needs no action because nothing has been sent yet.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onOptionSelected(final TextView view, final String value, final String title, final SettingItem item) {
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        // 如果是分辨率，判断是否支持分辨率
        if ("VideoRes".equals(item.getKey())) {
            // A null or shorter-than-20-character status counts as no rear camera; otherwise the
            // 20th character must be '1'.
            boolean rearAccess = deviceStatus != null && deviceStatus.length() >= 20 && String.valueOf(deviceStatus.charAt(19)).equals("1");
            // 行车记录仪分辨率中有2160p，单独为2160P叠加后视接入情况。
            if (value.contains("2160") && rearAccess) {
                WifiApi.getInstance().getRearStatus(context, new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (response.contains(WifiCodes.RESPONSE_OK)) {
                            if (response.contains("Camera.Menu.RearStarus=ON")) {
                                optionDialog.dismiss();
                                ToastUtils.show(context, context.getString(R.string.xhf_reception), Toast.LENGTH_LONG);
                            } else {
                                saveSetting(view, item, value, title);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        optionDialog.dismiss();
                    }
                });
            } else {
                saveSetting(view, item, value, title);
            }
        } else {
            saveSetting(view, item, value, title);
        }
    }

    /**
     * The tag is the key given to showConfirmDialog; tags other than SD0 and FactoryReset are
     * ignored after the heartbeat is cancelled.
     */
    @Override
    public void onConfirm(String tag) {
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        if ("SD0".equals(tag)) {
            if (formatDialog == null) {
                formatDialog = new MessageDialog(context, null, context.getString(R.string.dvr_sdcard_format_msg), 5, null);
            }
            if (!formatDialog.isShowing()) {
                formatDialog.show();
            }
            WifiApi.getInstance().formatSdCard(context, new StringCallback() {
                @Override
                public void onResponse(String response) {
                    if (response.contains(WifiCodes.RESPONSE_OK)) {
                        ToastUtils.show(context, context.getString(R.string.dvr_format_sdcard_ok), Toast.LENGTH_SHORT);
                        formatDialog.dismiss();
                    } else if (!TextUtils.isEmpty(response)) {
                        ToastUtils.show(context, context.getString(R.string.dvr_format_sdcard_fail), Toast.LENGTH_SHORT);
                        formatDialog.dismiss();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    ToastUtils.show(context, context.getString(R.string.dvr_format_sdcard_fail), Toast.LENGTH_SHORT);
                    formatDialog.dismiss();
                }
            });
        } else if ("FactoryReset".equals(tag)) {
            if (resetDialog == null) {
                resetDialog = new MessageDialog(context, null, context.getString(R.string.xhf_init), 5, null);
            }
            if (!resetDialog.isShowing()) {
                resetDialog.show();
            }
            WifiApi.getInstance().factoryReset(context, new StringCallback() {
                @Override
                public void onResponse(String response) {
                    // The progress dialog is closed before the result is checked, so it disappears
                    // on any response.
                    resetDialog.dismiss();
                    WifiLog.d(response + "--------this is FormatSdcard");
                    if (response.contains(WifiCodes.RESPONSE_OK)) {
                        showResultToast(true);
                    } else {
                        showResultToast(false);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    showResultToast(false);
                    resetDialog.dismiss();
                }
            });
        }
    }

    /**
     * Both branches set visibility, clickability and background, because recycled rows would
     * otherwise keep the style of a version row they showed before.
     */
    private void updateItemStyle(SettingItem item, ImageView view, View dvrParent) {
        if ("FWversion".equals(item.getKey()) || "AppVersion".equals(item.getKey())) {
            view.setVisibility(View.GONE);
            dvrParent.setClickable(false);
            dvrParent.setBackgroundResource(R.color.white);
        } else {
            view.setVisibility(View.VISIBLE);
            dvrParent.setClickable(true);
            dvrParent.setBackgroundResource(R.drawable.ripple_bg);
        }
    }

    /**
     * Null or empty content is stored as "", so the tag is never null after a bind.
     */
    private void setTagText(String content, TextView tagText) {
        if (!TextUtils.isEmpty(content)) {
            tagText.setTag(content);
        } else {
            tagText.setTag("");
        }
    }

    // 修改并保存设置项
    private void saveSetting(final TextView view, final SettingItem item, final String value, final String title) {
        // The option dialog closes on any response or error. On OK, the row's text and tag are
        // updated at once, the item keeps the new title and value, and the whole list is redrawn
        // from it.
        WifiApi.getInstance().setParam(context, item.getKey(), value, new StringCallback() {
            @Override
            public void onResponse(String response) {
                optionDialog.dismiss();
                // 解析返回的数据看成功还是失败
                if (response.contains(WifiCodes.RESPONSE_OK)) {
                    showResultToast(true);
                    setTitleText(title, view);
                    view.setTag(value);
                    item.setSelectedTitle(title);
                    item.setValue(value);
                    notifyDataSetChanged();
                } else {
                    showResultToast(false);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                optionDialog.dismiss();
                showResultToast(false);
            }
        });
    }

    /**
     * Both outcomes use the same short toast, so the user sees only success or failure, not the
     * reason.
     */
    private void showResultToast(boolean success) {
        if (success) {
            ToastUtils.show(context, context.getString(R.string.rem_modify_car_info_success), Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(context, context.getString(R.string.rem_modify_car_info_fail), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Created once with this adapter as listener; a tap while it is already showing is ignored
     * instead of reopening it.
     */
    private void showOptionDialog(SettingItem item, TextView view) {
        if (optionDialog == null) {
            optionDialog = new OptionDialog(context);
            optionDialog.setOptionListener(this);
        }
        if (!optionDialog.isShowing()) {
            optionDialog.showAt(view, item);
        }
    }
}
