/*
 * Shows photos full screen in a ViewPager. Local photos come from the cached SD and local lists;
 * device photos come from FileListProvider. For device photos, onResume asks the device to enter
 * playback and onPause asks it to leave, unless the user pressed back. Each successful reply
 * records the mode under "c_model". queryPlaybackMode reads the device playback mode, and that
 * decides whether the camera switch button shows and which view each tap opens. Deleting the
 * current photo removes it from the device first, when there is a device directory, then removes
 * the local copy and list entry. It then posts a FileDeleteEvent and refreshes the pager, and the
 * screen closes once the list is empty. On back, the current index is returned as the result.
 */
package com.vallator.dvr.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.vallator.dvr.BaseActivity;
import com.vallator.dvr.R;
import com.vallator.dvr.adapter.PhotoPagerAdapter;
import com.vallator.dvr.app.DvrApp;
import com.vallator.dvr.event.FileDeleteEvent;
import com.vallator.dvr.ui.device.FileListProvider;
import com.vallator.dvr.ui.fragment.PhotoViewFragment;
import com.vallator.dvr.utils.AppLog;
import com.vallator.dvr.utils.FileUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.oneed.com.ait_wifi_lib.bean.FileBrowser;
import dvr.oneed.com.ait_wifi_lib.common.WifiCodes;
import dvr.oneed.com.ait_wifi_lib.constant.WifiLibManager;
import dvr.oneed.com.ait_wifi_lib.manager.FileListCache;
import dvr.oneed.com.ait_wifi_lib.api.WifiApi;
import dvr.oneed.com.ait_wifi_lib.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

import okhttp3.Call;

/**
 * 全屏查看图片
 */
public class ImageDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Static, so every instance shares it. onDestroy sets it to null, and the mode query's reply
     * checks for null to ignore answers that arrive after the screen is gone.
     */
    public static ImageView switchView;
    /**
     * Stays null until the mode query answers; until then a switch tap only refreshes the pager.
     */
    public static String playbackMode; // 设备工作模式（F、FR、FMR）
    /**
     * Taken from the "mCameraId" extra and defaults to -1. In switch handling, -1 takes the same
     * else branches as any unmatched id.
     */
    public static int cameraId; // 0前路，1中路，2后路
    private static final String logTag = ImageDetailsActivity.class.getSimpleName();
    private ImageButton shareButton, deleteButton;
    private String storageDir;
    private FileBrowser currentFile;
    /**
     * Updated in onPageScrolled together with currentFile. refreshAfterDelete reselects this index
     * after a removal.
     */
    private int currentPage;
    private int imagePosition;
    private String imageType;
    private AlertDialog deleteDialog;
    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    private List<FileBrowser> fileList;
    /**
     * Set to false by the back press so onPause skips exitPlayback; onResume sets it true again.
     */
    private boolean playbackActive = true;
    WifiManager wifiManager;

    private static final int MAX_PREVIEW_COUNT = 3;

    @Override
    protected void initViews() {
        switchView = findViewById(R.id.iv_switch);
        switchView.setOnClickListener(this);

        Intent intent = getIntent();
        cameraId = intent.getIntExtra("mCameraId", -1);
        // Cleared so that this screen's switch waits for its own mode query.
        playbackMode = null;
        storageDir = intent.getStringExtra("dir");
        // The SD list comes first, with local files appended, so indexes run across both.
        fileList = FileListCache.getInstance().getFiles(WifiLibManager.SD_DIR);
        fileList.addAll(FileListCache.getInstance().getFiles(WifiLibManager.LOCAL_DIR));
        initTitleBar(true, "");
        imageType = intent.getStringExtra("image_type");
        imagePosition = intent.getIntExtra("image_position", 0);
        // Local images have no camera switch and no mode query. Any other image type replaces the
        // list with FileListProvider's.
        if (!TextUtils.isEmpty(imageType) && imageType.equals("local")) {
            switchView.setVisibility(View.GONE);
        } else {
            fileList = FileListProvider.getFileList();
            // Must run after the list is replaced, because it reads the file at imagePosition from
            // the new list.
            updateSwitchIcon();
            queryPlaybackMode();
        }
        setLeftButton(0, null, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
    }

    @Override
    protected void loadData() {
        viewPager = findViewById(R.id.view_pager);
        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setPageMargin(5);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), fileList);
        viewPager.setAdapter(pagerAdapter);
        // The start position is set before the listener is added, so onPageSelected does not fire
        // for it. The title is therefore set by hand: position 2 of 5 files shows "3/5".
        viewPager.setCurrentItem(imagePosition);
        viewPager.addOnPageChangeListener(this);
        viewPager.setEnabled(false);
        setTitleText(imagePosition + 1 + "/" + fileList.size());
        shareButton = findViewById(R.id.ib_share);
        deleteButton = findViewById(R.id.ib_delete);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.image_details);
    }

    @Override
    public void onBackPressed() {
        playbackActive = false;
        isSendConnectionExit = false;
        Intent intent = new Intent();
        // The caller gets the page showing at exit under "index", along with RESULT_OK.
        intent.putExtra("index", viewPager.getCurrentItem());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The only place currentFile is set, so delete acts on the page last reached by scrolling.
        currentPage = viewPager.getCurrentItem();
        currentFile = fileList.get(currentPage);
    }

    @Override
    public void onPageSelected(int position) {
        AppLog.log("currentPage=" + position);
        Log.i(logTag, "onPageSelected: mCurrentPage---" + currentPage);
        setTitleText(position + 1 + "/" + fileList.size());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ib_delete:
                showDeleteDialog();
                break;

            case R.id.iv_switch:
                // 切换视图
                String filePath = fileList.get(viewPager.getCurrentItem()).filePath;
                PhotoViewFragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
                if ("F".equals(playbackMode)) {
                    switchView.setVisibility(View.GONE);
                } else if ("FR".equals(playbackMode)) {
                    if (cameraId == 0) {
                        fragment.showCameraA(filePath);
                    } else {
                        fragment.showCameraB(filePath);
                    }
                } else if ("FMR".equals(playbackMode)) {
                    if (cameraId == 0) {
                        fragment.showCameraC(filePath);
                    } else if (cameraId == 1) {
                        fragment.showCameraA(filePath);
                    } else {
                        fragment.showCameraB(filePath);
                    }
                }
                // Refreshes the pager so the fragment's changed view is redrawn.
                pagerAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while viewing. On Lollipop and later the entry transition stays
        // postponed until it is started again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        switchView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Device images only, and not after a back press. A successful reply records "m_preview"
        // as the current mode.
        if (!"local".equals(imageType)) {
            if (playbackActive) {
                WifiApi.getInstance().exitPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
                    @Override
                    public void onResponse(String msg) {
                        Log.v(logTag, "---onResponse-----exitPlayback  ----" + msg);
                        if (msg.contains(WifiCodes.SUCCESS_CODE)) {
                            PreferenceHelper.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.v(logTag, "---onError-----exitPlayback ----" + e);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        playbackActive = true;
        if (!"local".equals(imageType)) {
            // Re-entered on every resume for device images; a successful reply records
            // "m_playback".
            WifiApi.getInstance().enterPlayback(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
                @Override
                public void onResponse(String msg) {
                    Log.v(logTag, "---onResponse-----enterPlayback  ijkbackplayactivity----" + msg);
                    if (msg.contains(WifiCodes.SUCCESS_CODE)) {
                        PreferenceHelper.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_playback");
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    Log.v(logTag, "---onError-----enterPlayback ijkbackplayactivity----" + e);
                }
            });


        }
    }

    /**
     * After a removal, the pager is refreshed and the old index is reselected, which ViewPager
     * clamps to the last page. For example, deleting index 2 of 3 leaves 2 files, the pager shows
     * index 1, and the title reads "2/2". An empty list closes the screen.
     */
    private void refreshAfterDelete() {
        showToast(getString(R.string.rem_video_deleted));
        // Posted after the list changes, while currentFile still refers to the deleted file.
        postDeleteEvent();
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPage);
        setTitleText((viewPager.getCurrentItem() + 1) + "/" + fileList.size());
        if (fileList.size() == 0) {
            finish();
        }
    }

    private void showDeleteDialog() {
        deleteDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_xhf_r1001, null);
        deleteDialog.setView(view, 0, 0, 0, 0);

        ImageView iv = view.findViewById(R.id.dialog_xhf_img);
        TextView titleTextView = view.findViewById(R.id.dialog_xhf_tv1);
        TextView msgTextView = view.findViewById(R.id.dialog_xhf_tv2);
        Button noButton = view.findViewById(R.id.dialog_xhf_no);
        Button okButton = view.findViewById(R.id.dialog_xhf_ok);
        iv.setImageResource(R.drawable.delete_icon);
        titleTextView.setText(R.string.xhf_delete_tips);
        msgTextView.setVisibility(View.GONE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // No storage directory means a local-only image: its file and list entry are
                // removed directly, without contacting the device.
                if (storageDir == null) {
                    // 删除本地文件
                    if (currentFile != null) {
                        FileUtils.deleteFile(currentFile.filePath);
                        fileList.remove(currentFile);
                    }
                    refreshAfterDelete();
                } else {
                    // The pager may move on before the device answers; the confirmed file is deleted.
                    final FileBrowser deletedFile = currentFile;
                    String fileName = currentFile.fileName;
                    // Photos in the SD directory are addressed under "/SD/Picture/"; other
                    // directories send the bare file name.
                    if (WifiLibManager.SD_DIR.equals(storageDir)) {
                        fileName = "/SD/Picture/" + currentFile.fileName;
                    }
                    WifiApi.getInstance().deleteFile(ImageDetailsActivity.this, fileName,
                            new StringCallback() {
                                // One flag per request, set by onError and checked in onAfter.
                                private boolean failed;

                                @Override
                                public void onResponse(String msg) {
                                    AppLog.log("delSingleFile onResponse=" + msg);
                                }

                                @Override
                                public void onError(Call call, Exception e) {
                                    failed = true;
                                }

                                // onAfter runs after both a response and an error; after an error
                                // the file stays, as it does on the device.
                                @Override
                                public void onAfter() {
                                    super.onAfter();
                                    if (failed) {
                                        return;
                                    }
                                    // currentFile is restored to the confirmed file so the local
                                    // delete, list removal and posted event all use it. The local
                                    // copy is found by joining storageDir with the file's name.
                                    currentFile = deletedFile;
                                    FileUtils.deleteFile(
                                            storageDir + File.separator + FileUtils.getFileName(currentFile.filePath));
                                    fileList.remove(currentFile);
                                    refreshAfterDelete();
                                    AppLog.log("delSingleFile onAfter");
                                }
                            });
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * 查询播放模式
     */
    private void queryPlaybackMode() {
        WifiApi.getInstance().queryPlaybackMode(this,
                new StringCallback() {
                    @Override
                    public void onResponse(String msg) {
                        if (switchView == null) {
                            return;
                        }
                        // A successful reply with the PlayBackMode key gives a value, read up to
                        // the line end, in digit or letter form. 1 and F mean F, with the switch
                        // hidden. 2 and FR mean FR, and 3, FMR and FRM mean FMR, both with the
                        // switch shown. For example, "Camera.Menu.PlayBackMode=3\n" gives FMR.
                        if (msg.contains(WifiCodes.SUCCESS_CODE) && msg.contains("Camera.Menu.PlayBackMode=")) {
                            // Starting from "" lets an unrecognised value fall through to the FR
                            // default below.
                            playbackMode = "";
                            String[] responseArray = msg.split("Camera.Menu.PlayBackMode=");
                            if (responseArray.length >= 2) {
                                String value = responseArray[1].split("\n")[0];
                                if ("1".equals(value)) {
                                    playbackMode = "F";
                                    switchView.setVisibility(View.GONE);
                                } else if ("2".equals(value)) {
                                    playbackMode = "FR";
                                    switchView.setVisibility(View.VISIBLE);
                                } else if ("3".equals(value)) {
                                    playbackMode = "FMR";
                                    switchView.setVisibility(View.VISIBLE);
                                } else if ("F".equals(value)) {
                                    playbackMode = value;
                                    switchView.setVisibility(View.GONE);
                                } else if ("FR".equals(value)) {
                                    playbackMode = value;
                                    switchView.setVisibility(View.VISIBLE);
                                } else if ("FMR".equals(value) || "FRM".equals(value)) {
                                    playbackMode = "FMR";
                                    switchView.setVisibility(View.VISIBLE);
                                }
                            }
                            if (TextUtils.isEmpty(playbackMode)) {
                                playbackMode = "FR";
                                switchView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            playbackMode = "FR";
                            switchView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        AppLog.log("onError====>" + e.getMessage());
                        // On a request error the mode falls back to FR, but the switch keeps its
                        // current visibility.
                        playbackMode = "FR";
                    }
                });
    }

    /**
     * 通知其他页面删除动作
     */
    private void postDeleteEvent() {
        // The event carries currentFile, which the delete callback has already pointed back at the
        // removed file.
        FileDeleteEvent deleteEvent = new FileDeleteEvent();
        deleteEvent.fileBrowser = currentFile;
        EventBus.getDefault().post(deleteEvent);
        AppLog.log("notiEventDelete:" + new Gson().toJson(currentFile));
    }

    private void updateSwitchIcon() {
        // Uses the file at the start position only. A null path hides the switch, and so does any
        // file that FileUtils.isDualCameraFile rejects. The icon follows cameraId 0, 1 or 2, and
        // -1 keeps the layout's icon. A later mode-query reply can still change the visibility.
        String filePath = fileList.get(imagePosition).filePath;
        if (filePath == null) {
            switchView.setVisibility(View.GONE);
            return;
        }
        if (FileUtils.isDualCameraFile(filePath)) {
            switchView.setVisibility(View.VISIBLE);
        } else {
            switchView.setVisibility(View.GONE);
        }
        if (cameraId == 0) {
            switchView.setImageResource(R.mipmap.icon_front);
        } else if (cameraId == 1) {
            switchView.setImageResource(R.mipmap.icon_middle);
        } else if (cameraId == 2) {
            switchView.setImageResource(R.mipmap.icon_rear);
        }
    }

}
