/*
 * Home device tab: it shows either an add-device panel or a connected panel and keeps that choice
 * in step with Wi-Fi broadcasts and Wi-Fi Direct queries. onCreateView sets the first choice from
 * the current Wi-Fi link; onResume registers the WifiState receiver and starts a P2P connection
 * query; onPause unregisters the receiver. Query results arrive in onConnectionInfoAvailable,
 * which compares the group owner with defaultIpAddr, records a match in WifiCodes.p2pHostAddress
 * and retries on the handler while no owner is known. Tapping add-device passes a
 * location-permission check and a GPS check before the guide screen opens.
 */
package com.vallator.dvr.ui.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.vallator.dvr.BaseFragment;
import com.vallator.dvr.R;
import com.vallator.dvr.ui.device.DeviceActivity;
import com.vallator.dvr.ui.device.GuideAddDeviceActivity;
import com.vallator.dvr.ui.widget.ConfirmDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import dvr.oneed.com.ait_wifi_lib.api.WifiApi;
import dvr.oneed.com.ait_wifi_lib.common.WifiCodes;
import dvr.oneed.com.ait_wifi_lib.utils.WifiInfoUtils;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import me.jessyan.autosize.AutoSizeCompat;

public class HomeDeviceFragment extends BaseFragment implements WifiP2pManager.ConnectionInfoListener {
    @Bind(R.id.rl_ll)
    RelativeLayout rlLl;
    @Bind(R.id.tv_device)
    TextView tvDevice;
    @Bind(R.id.rl_connected)
    RelativeLayout rlConnected;
    @Bind(R.id.tv_add_device)
    TextView tvAddDevice;
    @Bind(R.id.tv_wifi_name)
    TextView tvWifiName;
    @Bind(R.id.rl_add_device)
    RelativeLayout rlAddDevice;
    @Bind(R.id.iv_gaussian_blur)
    ImageView ivGaussianBlur;

    private RxPermissions permissions;
    private Handler handler;
    private WifiManager wifiManager;
    /**
     * Created once per view, registered in onResume and unregistered in onPause, so each register
     * is paired with one unregister.
     */
    private WifiState wifiStateReceiver;

    /**
     * The connected state depends on this address: a P2P group owner must report it. When
     * getIpAddress returns it, the label shows the direct-device string instead of the Wi-Fi name.
     */
    private final String defaultIpAddr = "192.168.10.1";

    public static HomeDeviceFragment newInstance() {
        return new HomeDeviceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_device, container, false);
        ButterKnife.bind(this, view);
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiStateReceiver = new WifiState();
        handler = new Handler();
        permissions = new RxPermissions(this);

        // Only the two panels are set here. rlLl keeps its layout default until a broadcast or a
        // P2P result calls one of the show methods.
        if (WifiInfoUtils.isWifiConnected(wifiManager, getActivity()))
        {
            rlAddDevice.setVisibility(View.GONE);
            rlConnected.setVisibility(View.VISIBLE);
        } else {
            rlAddDevice.setVisibility(View.VISIBLE);
            rlConnected.setVisibility(View.GONE);
        }
        Drawable roundDrawable = ContextCompat.getDrawable(getActivity(), R.mipmap.icon_white);
        // Applies a blur of radius 25 with sampling 8, then corners of radius 3 with no margin, to
        // the bundled white icon to form the blurred backdrop.
        MultiTransformation multiTransformation = new MultiTransformation(
                new BlurTransformation(25, 8),
                new RoundedCornersTransformation(3, 0, RoundedCornersTransformation.CornerType.ALL));
        Glide.with(this)
                .load(roundDrawable)
                .apply(RequestOptions.bitmapTransform(multiTransformation))
                .into(ivGaussianBlur);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so the receiver updates the panels only while
        // the fragment is resumed.
        getActivity().unregisterReceiver(wifiStateReceiver);
    }


    @Override
    public void onResume() {
        WifiInfoUtils.getIpAddress(getActivity());
        // Density adaptation runs before super.onResume on every resume, first globally and then
        // on these resources with a width-based size of 750.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        AutoSizeCompat.autoConvertDensity(super.getResources(), 750, true);//如果没有自定义需求用这个方法
        super.onResume();
        // Seven actions are registered, but WifiState acts only on the network-state action; the
        // rest arrive and are ignored.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        getActivity().registerReceiver(wifiStateReceiver, intentFilter);

        // 每次回到页面都重新给 5 次重试
        retryCount = 0;
        refreshP2pConnection();
    }

    @OnClick({R.id.iv_add_device, R.id.tv_add_device, R.id.tv_device})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_add_device:
            case R.id.tv_add_device:
                // Coarse and fine location must both be granted already to go straight to the GPS
                // check; otherwise the explanation dialog comes first and asks for them.
                if (permissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                        permissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    checkLocationAndAddDevice();
                } else {
                    showLocationDialog();
                }
                break;
            case R.id.tv_device:
                // Only network type 1 opens DeviceActivity; any other value leaves the tap without
                // effect.
                int type = WifiInfoUtils.getNetworkType(wifiManager, getActivity());
                if (type == 1) {
                    startActivity(new Intent(getActivity(), DeviceActivity.class));
                }
                break;
        }
    }

    private void checkLocationAndAddDevice() {
        LocationManager locationManager = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // With the GPS provider off, the user lands in location settings. After enabling it they
        // must tap add-device again, because nothing resumes this flow.
        if (!gpsEnable) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            getActivity().startActivity(new Intent(getActivity(), GuideAddDeviceActivity.class));
        }
    }

    private ConfirmDialog confirmDialog;

    private void showLocationDialog() {

        // The dialog is kept in a field so that a second tap while it is showing does not stack
        // another one. A dismissed dialog is replaced by a new instance.
        if (confirmDialog != null && confirmDialog.isShowing()) return;

        confirmDialog = new ConfirmDialog(requireContext());
        confirmDialog.setMessage(getString(R.string.xhf_cofirm_request_location));
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(String content) {
                // Only confirming triggers the system permission request; cancelling leaves
                // everything unchanged.
                requestLocationPermission();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();

    }

    private void requestLocationPermission() {
        permissions
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe((@io.reactivex.annotations.NonNull Boolean granted) -> {
                    // RxPermissions emits true only when both permissions are granted. Any denial
                    // sends the user to this app's details page in system settings.
                    if (granted) {
                        checkLocationAndAddDevice();
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + requireActivity().getPackageName()));
                        startActivity(intent);
                    }
                });
    }


    public class WifiState extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Within this action, only the DISCONNECTED and CONNECTED states change the UI;
            // intermediate states such as CONNECTING keep the current panels.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    showDisconnectedState();
                } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    // On a new connection the network type decides the panels: 1 shows the
                    // connected panel, 0 and 2 show the add-device panel, and any other value
                    // changes nothing.
                    int type = WifiInfoUtils.getNetworkType(wifiManager, context);
                    if (type == 1) {
                        showConnectedState();
                    } else if (type == 0) {
                        showDisconnectedState();
                    } else if (type == 2) {
                        showDisconnectedState();
                    }
                }
            }

        }
    }

    public void showDisconnectedState() {
        rlLl.setVisibility(View.GONE);
        rlConnected.setVisibility(View.GONE);
        rlAddDevice.setVisibility(View.VISIBLE);
    }

    public void showConnectedState() {
        rlLl.setVisibility(View.VISIBLE);
        rlConnected.setVisibility(View.VISIBLE);
        rlAddDevice.setVisibility(View.GONE);
        if (defaultIpAddr.equals(WifiInfoUtils.getIpAddress(getActivity()))) {
            tvWifiName.setText(getActivity().getResources().getString(R.string.xhf_direct_device));
        } else {
            String nameString = WifiInfoUtils.getWifiName(wifiManager, getActivity());
            tvWifiName.setText(nameString);
        }

        // Both device queries are sent with null callbacks every time the connected panel is
        // shown, including after each matching P2P result.
        WifiApi.getInstance().requestDeviceInfo(getActivity(), null);
        WifiApi.getInstance().requestDeviceStatus(getActivity(), null);
    }

    /**
     * The channel is created on the first call and reused, and the result is delivered to
     * onConnectionInfoAvailable. The getActivity() check matters because a retry posted to the
     * handler can run after the fragment has been detached.
     */
    private void refreshP2pConnection() {
        if (p2pManager != null) {
            p2pManager.requestConnectionInfo(p2pChannel, null);
        }
        if (getActivity() == null) {
            return;
        }
        p2pManager = (WifiP2pManager) getActivity().getSystemService(Context.WIFI_P2P_SERVICE);
        if (p2pChannel == null) p2pChannel = p2pManager.initialize(getActivity(), getActivity().getMainLooper(), null);
        p2pManager.requestConnectionInfo(p2pChannel, this);
    }

    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel p2pChannel;
    /**
     * Counts delayed P2P retries. It is reset to 0 on resume and on a matching group owner, and
     * the retry runnables stop querying once it reaches 5.
     */
    private long retryCount;

    @Override
    public void onConnectionInfoAvailable(final WifiP2pInfo info) {
        // There are three outcomes. A matching owner sets p2pHostAddress and shows the connected
        // panel. A different owner clears it and shows the add-device panel without retrying. A
        // null info or a null owner clears it and schedules a retry.
        if (info != null) {
            if (info.groupOwnerAddress != null) {
                // The address is compared as text, so the owner must report exactly 192.168.10.1.
                if (defaultIpAddr.equals(info.groupOwnerAddress.getHostAddress())) {
                    WifiCodes.p2pHostAddress = info.groupOwnerAddress.getHostAddress();
                    retryCount = 0;
                    showConnectedState();
                } else {
                    WifiCodes.p2pHostAddress = null;
                    showDisconnectedState();
                }
            } else {
                WifiCodes.p2pHostAddress = null;
                // no group owner yet: query again, at most 5 times
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Trace: after a resume retryCount is 0. Five empty results raise it
                        // through 1 to 5, each with a new query at least 300 ms after the result.
                        // The sixth runnable finds 5 and stops without querying.
                        if (retryCount < 5) {
                            retryCount += 1;
                            refreshP2pConnection();
                        }
                    }
                }, 300);
            }
        } else {
            WifiCodes.p2pHostAddress = null;
            // Same delayed retry as the missing-owner case, sharing the same counter.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (retryCount < 5) {
                        retryCount += 1;
                        refreshP2pConnection();
                    }
                }
            }, 300);
        }
    }
}
