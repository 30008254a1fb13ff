/*
 * Checks for, downloads and flashes new firmware to the device over Bluetooth. A check downloads
 * the whole firmware image on a worker thread into netBinbuffer, reads the version embedded after
 * a text marker and posts it to the main-thread handler. If that version differs from the device's
 * version, the upgrade button appears and a text file of release notes is fetched. Upgrading needs
 * a downloaded image and a tilted device: it sends an AT command, waits until Bluetooth reception
 * pauses, sends the image, then polls for a new data packet to compare versions. onDestroy nulls
 * the handler, and the workers and delayed steps check it before posting.
 */
package com.lordanor.leaperkim.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordanor.leaperkim.BaseActivity;
import com.lordanor.leaperkim.MyApplication;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.bean.CarDataPackageInfo;
import com.lordanor.leaperkim.bean.DataUpdateEvent;
import com.lordanor.leaperkim.bean.UpgradeProgressEvent;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.Util;
import com.lordanor.leaperkim.view.CommonDialogManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpgradeActivity extends BaseActivity {

    /**
     * Message codes for the handler. The worker threads report download outcomes with them, and
     * MSG_LOGO_CLICK groups logo taps.
     */
    private static final int MSG_LOGO_CLICK = 1;
    private static final int MSG_DOWN_VERSION_SUCCESS = 2;
    private static final int MSG_DOWN_VERSION_INFO_SUCCESS = 3;
    private static final int MSG_DOWN_VERSION_FAIL = 4;
    private static final int MSG_DOWN_VERSION_INFO_FAIL = 5;
    private static final int MSG_DOWN_VERSION_PARSE_FAIL = 6;

    /**
     * Base address for both the firmware image and its release notes; mDownloadBin and downTxt
     * each append their own filename.
     */
    public static final String doMain = "http://firmware.example:800/McuBin/Stm32F103c8/LKApp/1/1/";

    /**
     * Device data packet taken in initView; it is refreshed only in checkUpgradeResult.
     */
    private CarDataPackageInfo carDataPackageInfo;
    private Handler handler;

    private TextView tvCurrentVersion;
    private TextView tvVersionInfo;
    private TextView tvCurrentAngle;
    private TextView tvUpgradeAngelHint;
    private ImageView imgLogo;
    private View layoutCheck;
    private View layoutUpgradeNow;
    private ProgressDialog progressDialog;
    private RadioGroup radioGroup;
    private ImageView imgAngleStatus;
    /**
     * Placed into the image filename; set by the radio group and "xx" until another button is
     * checked.
     */
    private String downVersionSuffix = "xx";//下载的版本类型
    /**
     * Reset in downNewVersion, so each download gets three retries after its first attempt.
     */
    private int retryTime = 0;

    /**
     * Set from MSG_DOWN_VERSION_SUCCESS; used in downTxt's filename and in the comparison after
     * flashing.
     */
    private String versionToUpgrade;//需要升级的版本（在线固件包的版本）
    private String versionBeforeUpgrade;//升级前的版本

    /**
     * Counts taps since the last MSG_LOGO_CLICK fired and is reset each time it fires.
     */
    private int logoClickTimes = 0;

    /**
     * Downloaded firmware image of up to 256 KiB; netBinbytes is its valid length, and zero means
     * nothing is ready to flash.
     */
    byte[] netBinbuffer = new byte[256 * 1024];
    private int netBinbytes;//网络固件包的大小

    /**
     * Time of the last accepted upgrade tap, used for the two-second guard.
     */
    private long lastClickUpgrade=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on because an upgrade waits at least 17 s, 2 s before sending plus 15 s
        // before the first result check.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_upgrade);
        initView();
        initHandler();
    }

    private void initHandler() {
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Equal versions mean the device is current. Otherwise the upgrade button replaces
                // the check button, and the loading dialog stays up until the release notes arrive
                // or fail.
                if (msg.what == MSG_DOWN_VERSION_SUCCESS) {
                    //下载最新版本号成功
                    versionToUpgrade = (String) msg.obj;
                    if (versionToUpgrade != null) {
                        if (carDataPackageInfo.getFullVersionCode().equals(versionToUpgrade)) {
                            //当前版本为最新版本
                            tvVersionInfo.setText(R.string.setting_hardware_lastest);
                            dissmissLoading();
                        } else {
                            tvVersionInfo.setText(getString(R.string.found_new_version) + versionToUpgrade);
                            layoutCheck.setVisibility(View.GONE);
                            layoutUpgradeNow.setVisibility(View.VISIBLE);
                            // false selects the release-notes download; retryTime is reset again
                            // for it.
                            downNewVersion(false);
                        }
                    } else {
                        //当前版本为最新版本
                        tvVersionInfo.setText(R.string.setting_hardware_lastest);
                        dissmissLoading();
                    }
                } else if (msg.what == MSG_DOWN_VERSION_INFO_SUCCESS) {
                    String versionInfo = (String) msg.obj;
                    tvVersionInfo.setText(getString(R.string.found_new_version) + "\n" + versionInfo);
                    dissmissLoading();
                } else if (msg.what == MSG_LOGO_CLICK) {
                    //连续点击Logo 5次,跳转到保存尸体界面
                    if (logoClickTimes == 5) {
                        Intent intent = new Intent(UpgradeActivity.this, SaveDeathCarActivity.class);
                        startActivity(intent);
                    }
                    logoClickTimes = 0;
                } else if (msg.what == MSG_DOWN_VERSION_FAIL) {
                    //下载失败
                    MyApplication.showToast(getString(R.string.download_fail));
                    dissmissLoading();
                } else if (msg.what == MSG_DOWN_VERSION_INFO_FAIL) {
                    MyApplication.showToast(getString(R.string.download_txt_fail));
                    dissmissLoading();
                } else if (msg.what == MSG_DOWN_VERSION_PARSE_FAIL) {
                    MyApplication.showToast(getString(R.string.parse_fail));
                    dissmissLoading();
                }

            }
        };
    }

    private void initView() {
        carDataPackageInfo = BtManager.getInstance().getCarDataPackageInfo();
        versionBeforeUpgrade = carDataPackageInfo.getFullVersionCode();
        layoutCheck = findViewById(R.id.layout_check_upgrade);
        layoutUpgradeNow = findViewById(R.id.layout_upgrade_now);
        imgLogo = findViewById(R.id.img_logo);
        tvUpgradeAngelHint = findViewById(R.id.tv_upgrade_angel_hint);
        tvCurrentVersion = findViewById(R.id.tv_current_version);
        tvVersionInfo = findViewById(R.id.tv_upgrade_hint);
        tvCurrentAngle = findViewById(R.id.tv_current_angle);
        imgAngleStatus = findViewById(R.id.img_angle_status);
        layoutCheck.setOnClickListener(v -> {
            //固件更新
            if (!Util.isNetWorkConnected()) {
                MyApplication.showToast(getString(R.string.network_error));
            } else {
                checkVersion();
            }
        });

        layoutUpgradeNow.setOnClickListener(v -> {
            // Taps within 2000 ms of the last accepted one are refused and do not move the
            // timestamp. Taps at 0, 1500 and 2100 ms start the upgrade at 0 and 2100 only.
            if(System.currentTimeMillis()-lastClickUpgrade<2000){
                MyApplication.showToast(getString(R.string.click_too_fast));
            }else{
                lastClickUpgrade=System.currentTimeMillis();
                tryUpGrade();
            }

        });

        //点击logo 5次，开启保存尸体功能
        imgLogo.setOnClickListener(v -> {
            logoClickTimes++;
            // Removing the pending message before resending restarts the 500 ms window on every
            // tap.
            handler.removeMessages(MSG_LOGO_CLICK);
            handler.sendEmptyMessageDelayed(MSG_LOGO_CLICK, 500);
        });

        findViewById(R.id.img_back).setOnClickListener(v -> finish());

        tvCurrentVersion.setText(carDataPackageInfo.getFullVersionCode());

        radioGroup = findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_aa) {
                downVersionSuffix = "aa";
            } else if (checkedId == R.id.rb_xx) {
                downVersionSuffix = "xx";
            }
        });
    }

    private void tryUpGrade() {
        // Nothing is flashed until mDownloadBin has filled the buffer; a successful upgrade sets
        // this back to zero.
        if (netBinbytes <= 0) {
            return;
        }
        // Pose readings from -4000 to 4000, both exclusive, count as flat and block the upgrade;
        // readings of 4500 or -4000 are allowed.
        boolean isFlat = carDataPackageInfo.getCarPose() > -4000 && carDataPackageInfo.getCarPose() < 4000;
        if (isFlat) {
            MyApplication.showToast(getString(R.string.upgrade_pose_error));
        } else {

            CommonDialogManager.showAlert(this,
                    getString(R.string.upgrade_confirm_title),
                    getString(R.string.upgrade_confirm),
                    (dialog, which) -> {
                        showloading();
                        //发指令升级
                        BtManager.getInstance().sendData(BtManager.CMD_AT_STR);
                        // The AT command goes out at once, while the image waits in
                        // sendUpgradeData.
                        sendUpgradeData();
                    }, (dialog, which) -> {

                    }, getString(R.string.setting_upgrade_now), getString(R.string.cancel));
        }
    }

    /**
     * 延迟2s后发送固件。
     * 如果BT数据还在接收中，不进行发送数据，2s以后再进行尝试。
     */
    private void sendUpgradeData() {
        if (handler == null) {
            return;
        }
        // Each attempt waits 2 s and re-posts itself while reception continues, so the image is
        // sent only after a quiet check. The result check is scheduled first, 15 s ahead.
        handler.postDelayed(() -> {
            if (BtManager.getInstance().isReceivingData()) {
                //两秒后还在接收数据，稍后重试
                sendUpgradeData();
            } else {
                //超时检测,最后版本号的变化
                checkUpgradeResult(15000);
                //可以发送了
                BtManager.getInstance().sendBinData(netBinbuffer, netBinbytes);
            }
        }, 2000);
    }

    /**
     * 升级结束后检测结果，未回传数据则每2s再检测一次
     * 回传了则查看车数据版本是否已更新，已更新提示升级成功，否则提示升级失败
     */
    private void checkUpgradeResult(int delayTime) {
        if (handler == null) {
            return;
        }
        handler.postDelayed(() -> {
            if (!BtManager.getInstance().isReceivingData()) {
                checkUpgradeResult(2000);
            } else {
                carDataPackageInfo = BtManager.getInstance().getCarDataPackageInfo();
                if (carDataPackageInfo.getFullVersionCode().equals(versionToUpgrade)) {
                    //升级成功
                    layoutCheck.setVisibility(View.VISIBLE);
                    layoutUpgradeNow.setVisibility(View.GONE);
                    tvVersionInfo.setText(R.string.setting_hardware_lastest);
                    MyApplication.showToast(getString(R.string.upgrade_success));
                    tvCurrentVersion.setText(carDataPackageInfo.getFullVersionCode());
                    // Clearing the length disables tryUpGrade until a new check downloads an
                    // image.
                    netBinbytes = 0;
                } else {
                    //升级失败
                    layoutCheck.setVisibility(View.VISIBLE);
                    layoutUpgradeNow.setVisibility(View.GONE);
                    MyApplication.showToast(getString(R.string.upgrade_failed));
                    tvVersionInfo.setText("");
                }
                dissmissLoading();
            }
        }, delayTime);
    }

    private void checkVersion() {
        // Without a hardware version the image filename cannot be built, so the tap does nothing.
        if (!TextUtils.isEmpty(carDataPackageInfo.getHardwareVersionCode())) {
            showloading();
            downNewVersion(true);
        }
    }

    /**
     * 下载最新版本号
     */
    private void downNewVersion(boolean isBin) {
        retryTime = 0;
        // Network work runs off the main thread, and results come back only as handler messages.
        new Thread(() -> {
            if (isBin) {
                mDownloadBin();
            } else {
                downTxt();
            }
        }).start();
    }

    private void downTxt() {
        // onDestroy clears the field while this thread may still run, so it is read once.
        Handler handler = this.handler;
        try {

            // Dots in the version become underscores, so version 1.2.3 fetches 1_2_3.txt under
            // doMain.
            String downUrl = doMain + versionToUpgrade.replaceAll("\\.", "_") + ".txt";
            URL url = new URL(downUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(6 * 1000);
            con.setReadTimeout(6 * 1000);
            con.setDoInput(true);
            con.setRequestMethod("GET");
            int code = con.getResponseCode();
            // A non-200 answer fails at once; only exceptions are retried, recursively, up to
            // three times.
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = con.getInputStream();
                byte[] buffer = new byte[128];
                int len = -1;
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                while ((len = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                inputStream.close();
                // Release notes are decoded as GBK.
                String result = new String(outStream.toByteArray(), Charset.forName("GBK"));
                Message msg = Message.obtain();
                msg.what = MSG_DOWN_VERSION_INFO_SUCCESS;
                msg.obj = result;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_DOWN_VERSION_INFO_FAIL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (retryTime < 3) {
                retryTime++;
                downTxt();
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_DOWN_VERSION_INFO_FAIL);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the handler stops the workers and later delayed steps from posting, because each
        // checks it first; runnables already posted still run.
        handler.removeMessages(MSG_LOGO_CLICK);
        handler = null;
    }

    private void showloading() {
        // dissmissLoading discards the dialog, so the next call builds a new non-cancellable one.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
        } else {
            progressDialog.show();
        }
    }

    private void dissmissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void mDownloadBin() {
        // onDestroy clears the field while this thread may still run, so it is read once.
        Handler handler = this.handler;
        // The filename combines the hardware version and the selected suffix, so hardware H1 with
        // "aa" gives _MainH1aa.bin.
        String binUrl = doMain + "_Main" + carDataPackageInfo.getHardwareVersionCode() + downVersionSuffix + ".bin";
        URL url = null;
        byte[] buf = new byte[1024];
        try {
            // Reset on every attempt so that a retry overwrites a partial image instead of
            // appending to it.
            netBinbytes = 0;
            url = new URL(binUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(6 * 1000);//单位毫秒
            con.setReadTimeout(6 * 1000);
            con.setDoInput(true);
            con.setRequestMethod("GET");
            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                int len = -1;
                while ((len = is.read(buf)) != -1) {
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            // Each chunk is copied after the previous one, so netBinbytes ends as
                            // the image length.
                            netBinbuffer[netBinbytes] = buf[i];
                            netBinbytes++;
                        }
                    }
                }
                is.close();
                //解析数据包，内包含新的版本号
                String fullInfo = new String(netBinbuffer, 0, netBinbytes, "GBK");
                int verIndexStart = fullInfo.indexOf("SysEdition:");
                if (verIndexStart != -1) {
                    // The 11-character marker is skipped and the next 8 characters are taken as
                    // the version; a marker at index 500 gives characters 511 to 518.
                    String tempVersion = fullInfo.substring(verIndexStart + 11, verIndexStart + 19);
                    Message msg = Message.obtain();
                    msg.what = MSG_DOWN_VERSION_SUCCESS;
                    msg.obj = tempVersion;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                } else {
                    // A missing marker, a non-200 answer and an IOException are all retried the
                    // same way, up to three times, before MSG_DOWN_VERSION_FAIL.
                    if (retryTime < 3) {
                        retryTime++;
                        mDownloadBin();
                    } else {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_DOWN_VERSION_FAIL);
                        }
                    }
                }
            } else {
                if (retryTime < 3) {
                    retryTime++;
                    mDownloadBin();
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_DOWN_VERSION_FAIL);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (retryTime < 3) {
                retryTime++;
                mDownloadBin();
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_DOWN_VERSION_FAIL);
                }
            }
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpgradeProgressUpdate(UpgradeProgressEvent event) {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Progress of 100 or more shows the restart message instead of a percentage. Updates
            // are ignored when no dialog is showing.
            if (event.getProgress() >= 100) {
                progressDialog.setMessage(getString(R.string.restarting));
            } else {
                progressDialog.setMessage(getString(R.string.loading) + event.getProgress() + "%");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataReceive(DataUpdateEvent event) {
        // Any failure while updating these views is ignored.
        try {
            int angle = event.getCarDataPackageInfo().getCarPose();
            // The pose is divided by 100 for display, so -4550 shows as 45 because integer
            // division drops the fraction.
            int degree = Math.abs(angle / 100);
            tvCurrentAngle.setText(getString(R.string.upgrade_angle_hint, "" + degree));
            // Uses the same bounds as tryUpGrade; icon_checked shows when the pose would allow an
            // upgrade.
            boolean isFlat = carDataPackageInfo.getCarPose() > -4000 && carDataPackageInfo.getCarPose() < 4000;
            imgAngleStatus.setImageResource(isFlat ? R.mipmap.icon_uncheck : R.mipmap.icon_checked);
        } catch (Exception e) {
        }
    }

}
