/*
 * Reads a firmware version out of the device info text from the DVR and builds the fixed list of
 * display rows for the settings screen. The text must hold a FWversion= or FWVersion= marker; the
 * last colon-separated field of that line splits on $ or @ into two halves. getFirmwareVersion
 * keeps the second half, while buildSettingsList shows the first. When the marker is missing,
 * getFirmwareVersion asks WifiApi for device info asynchronously and stores the result in the
 * shared static field.
 */
package com.vallator.dvr.firmware;

import android.content.Context;

import com.vallator.dvr.R;
import com.vallator.dvr.bean.SettingItem;
import com.vallator.dvr.utils.AppUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import dvr.oneed.com.ait_wifi_lib.api.WifiApi;
import okhttp3.Call;

/**
 * 解析DVR的固件版本号
 */
public class FirmwareVersion
{
    /**
     * This field is shared by all calls and written both directly and from the async callback. It
     * may still be null when it is returned.
     */
    static String firmwareVersion;

    private static String parseFirmwareVersion(String info)
    {
        // For example, "FWversion=a:X$Y\nrest" leaves "a:X$Y" as its first line. The last colon
        // field is "X$Y", and splitting it on $ returns "Y".
        String[] parts = info.split("FWversion=");
        // split matches case exactly, so the capitalised spelling is tried when the first spelling
        // yields no second part.
        if (parts.length < 2)
        { parts = info.split("FWVersion="); }
        if (parts.length > 1)
        {
            String[] fields = parts[1].split("\n");
            fields = fields[0].split(":");
            if (fields.length >= 1)
            {
                String[] halves = fields[fields.length - 1].split("\\$");
                if (halves.length <= 1)
                { halves = fields[fields.length - 1].split("@"); }
                if (halves.length >= 2)
                {
                    return halves[1];
                }
            }
        }
        // Returns null when no marker is found or when the field contains neither separator.
        return null;
    }

    /**
     * 获取固件版本号
     */
    public static String getFirmwareVersion(final Context context, final String info)
    {
        // This check ignores case, but the parser splits only on the two exact spellings. A marker
        // such as "fwversion=" therefore passes this check and parses to null.
        if (info.toUpperCase().contains("FWVERSION="))
        {
            firmwareVersion = parseFirmwareVersion(info);
        }
        else
        {
            // The request completes later. This call returns whatever value the field already
            // held, and the callback updates the field for later calls.
            WifiApi.getInstance().requestDeviceInfo(context, new StringCallback()
            {
                @Override
                public void onError(Call call, Exception e)
                {
                }

                @Override
                public void onResponse(final String response)
                {
                    if (response.toUpperCase().contains("FWVERSION="))
                    {
                        // info has no marker on this path, so the marker found in the joined text
                        // always comes from response.
                        firmwareVersion = parseFirmwareVersion(info + response);
                    }
                }
            });
        }
        return firmwareVersion;
    }

    /**
     * Appends six rows to the given list in a fixed order and returns that same list. Each title
     * is a resource id converted to a string.
     */
    public static ArrayList<SettingItem> buildSettingsList(Context context, ArrayList<SettingItem> items, String info)
    {
        SettingItem restoreDVR = new SettingItem();
        restoreDVR.setType("show");
        restoreDVR.setKey("FactoryReset");
        restoreDVR.setTitleId(String.valueOf(R.string.dvr_factory_reset));
        items.add(restoreDVR);

        //手机连接加密
        SettingItem wifiPassword = new SettingItem();
        wifiPassword.setType("show");
        wifiPassword.setKey("Net.WIFI_AP.CryptoKey");
        wifiPassword.setTitleId(String.valueOf(R.string.dvr_wifi_password));
        items.add(wifiPassword);

        SettingItem card = new SettingItem();
        card.setType("show");
        card.setKey("SD0");
        card.setTitleId(String.valueOf(R.string.dvr_format_sd));
        items.add(card);

        SettingItem firmwareVersion = new SettingItem();
        firmwareVersion.setType("show");
        firmwareVersion.setKey("FWversion");
        // This repeats the parser's steps but keeps halves[0]. For example, the field "X$Y" shows
        // X. Without a match the row gets no value.
        String[] parts = info.split("FWversion=");
        if (parts.length < 2)
        { parts = info.split("FWVersion="); }
        if (parts.length > 1)
        {
            String[] fields = parts[1].split("\n");
            fields = fields[0].split(":");
            if (fields.length >= 1)
            {
                String[] halves = fields[fields.length - 1].split("\\$");
                if (halves.length <= 1)
                { halves = fields[fields.length - 1].split("@"); }
                if (halves.length >= 2)
                {
                    firmwareVersion.setValue(halves[0]);
                }
            }
        }
        firmwareVersion.setTitleId(String.valueOf(R.string.dvr_firmware_version));
        items.add(firmwareVersion);

        SettingItem version = new SettingItem();
        version.setType("show");
        version.setKey("AppVersion");
        version.setValue(AppUtils.getVersionName(context));
        version.setTitleId(String.valueOf(R.string.dvr_app_version));
        items.add(version);

        SettingItem agreement = new SettingItem();
        agreement.setType("show");
        agreement.setKey("Agreement");
        agreement.setTitleId(String.valueOf(R.string.dvr_agreement));
        items.add(agreement);

        return items;
    }
}
