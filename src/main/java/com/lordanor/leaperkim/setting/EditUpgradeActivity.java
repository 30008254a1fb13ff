/*
 * Lets the user type a firmware file name, downloads that .bin file on a background thread and
 * reads the version string embedded in it. If the version matches the vehicle's hardware code, it
 * pushes the image to the vehicle over Bluetooth. The download thread reports to a main-looper
 * Handler, whose success branch runs the hardware check and a confirmation dialog. Confirming
 * sends the upgrade-mode command and starts chains of delayed posts: one waits for Bluetooth data
 * to stop and sends the image, the other polls until data resumes. netBinbuffer and netBinbytes
 * carry the image from download to send, and EventBus progress events update the progress dialog.
 */
package com.lordanor.leaperkim.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lordanor.leaperkim.BaseActivity;
import com.lordanor.leaperkim.MyApplication;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.bean.UpgradeProgressEvent;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.Util;
import com.lordanor.leaperkim.view.CommonDialogManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * edit 升级界面，用于输入文件名，方便站内升级
 * 输入文件名后下载文件，并对比文件版本与实车版本
 * 版本匹配才进行升级操作
 */
public class EditUpgradeActivity extends BaseActivity {

    private static final int MSG_DOWN_VERSION_SUCCESS = 2;

    private static final int MSG_DOWN_VERSION_FAIL = 4;
    private TextView tvUpgrade;
    /**
     * 云端域名地址
     */
    public static final String doMain2 = "http://firmware.example:800/McuBin/Stm32F103c8/LKApp/1/2/";


    private EditText etFileName;
    private ProgressDialog progressDialog;
    // 二进制文件缓冲区，最大256K
    byte[] netBinbuffer = new byte[1024 * 256];
    /**
     * Count of valid bytes in netBinbuffer; set to zero at the start of every download attempt and
     * after a successful upgrade, and tryUpGrade sends nothing while it is zero.
     */
    private int netBinbytes;

    private Handler handler;
    private String versionToUpgrade;
    /**
     * Extra download attempts made for the current click; downNewVersion resets it, so each click
     * allows up to four attempts in all.
     */
    private int retryTime = 0;
    private int logoClickTimes = 0;
    private long lastClickUpgrade = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole download, transfer and restart wait.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_edit_upgrade);
        initView();
        initHandler();
    }

    private void initView() {
        etFileName = findViewById(R.id.et_file_name);
        tvUpgrade = findViewById(R.id.tv_upgrade);
        tvUpgrade.setOnClickListener(v -> {
            // Clicks less than 2000 ms after the last accepted one are rejected without updating
            // the timestamp: of clicks at 0 ms and 1500 ms only the first is accepted, and a third
            // at 2100 ms is accepted.
            if (System.currentTimeMillis() - lastClickUpgrade < 2000) {
                MyApplication.showToast(getString(R.string.click_too_fast));
                return;
            }
            lastClickUpgrade = System.currentTimeMillis();
            // The vehicle must currently be delivering data over Bluetooth, since both the
            // hardware check and the upgrade rely on that link.
            if (!BtManager.getInstance().isReceivingData()) {
                MyApplication.showToast(getString(R.string.dead_car_hint));
                return;
            }
            if (TextUtils.isEmpty(etFileName.getText().toString())) {
                MyApplication.showToast(getString(R.string.edit_name_hint));
                return;
            }
            if (!Util.isNetWorkConnected()) {
                MyApplication.showToast(getString(R.string.network_error));
                return;
            }
            showloading();
            downNewVersion();
        });
        findViewById(R.id.img_back).setOnClickListener(v -> finish());

    }

    private void initHandler() {
        // Bound to the main looper so results posted from the download thread are handled on the
        // UI thread, where toasts and dialogs can be shown.
        handler = new Handler(EditUpgradeActivity.this.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_DOWN_VERSION_SUCCESS) {
                    versionToUpgrade = (String) msg.obj;
                    dissmissLoading();
                    if (versionToUpgrade != null) {
                        // 再检查文件版本与实车的硬件版本是否匹配
                        String versionClean = versionToUpgrade.replaceAll("\\.", "");
                        if (!versionClean.startsWith(BtManager.getInstance().getCarDataPackageInfo().getHardwareVersionCode())) {
                            MyApplication.showToast(getString(R.string.hardware_not_match, BtManager.getInstance().getCarDataPackageInfo().getHardwareVersionCode(), versionClean));
                            return;
                        }
                        // Nothing is sent until the user confirms; confirming reopens the loading
                        // dialog that then shows transfer progress, while cancelling does nothing.
                        CommonDialogManager.showAlert(EditUpgradeActivity.this, getString(R.string.upgrade_confirm_title), getString(R.string.upgrade_confirm), (dialog, which) -> {
                            showloading();
                            tryUpGrade();
                        }, (dialog, which) -> {

                        }, getString(R.string.setting_upgrade_now), getString(R.string.cancel));
                    } else {
                        MyApplication.showToast(getString(R.string.parse_version_code_failed));
                        dissmissLoading();
                    }

                } else if (msg.what == MSG_DOWN_VERSION_FAIL) {
                    MyApplication.showToast(getString(R.string.down_hint));
                    dissmissLoading();
                }
            }
        };
    }

    /**
     * 下载升级文件成功后触发
     */
    private void tryUpGrade() {
        // Only an image left by a download is sent; the AT command asks the vehicle to enter
        // upgrade mode, and sendUpgradeData then waits for the link to drop before sending.
        if (netBinbytes > 0) {
            // 进入到升级模式
            BtManager.getInstance().sendData(BtManager.CMD_AT_STR);
            // 延时等待重启时间
            sendUpgradeData();
        }
    }

    /**
     * 发送升级数据
     */
    private void sendUpgradeData() {
        // A null handler means the activity has been destroyed, which ends this 3-second polling
        // chain at its next tick.
        if (handler == null) {
            return;
        }
        handler.postDelayed(() -> {
            if (BtManager.getInstance().isReceivingData()) {
                // 蓝牙未断开，则等3S再发
                sendUpgradeData();
            } else {
                // 蓝牙已断开，则开始检测升级结果
                checkUpgradeResult(15 * 1000);
                // The result check has just been queued with a 15-second delay, and after that it
                // repeats every 2 seconds until data arrives again.
                BtManager.getInstance().sendBinData(netBinbuffer, netBinbytes);
            }
        }, 3000);
    }

    /**
     * 检查升级是否成功
     */
    private void checkUpgradeResult(int delay) {
        // Same destroyed-activity guard as sendUpgradeData, ending the 2-second polling chain.
        if (handler == null) {
            return;
        }
        handler.postDelayed(() -> {
            if (!BtManager.getInstance().isReceivingData()) {
                // 蓝牙未连上，则2秒后再检测升级结果
                checkUpgradeResult(2 * 1000);
            } else {
                // Data flowing again is taken as the vehicle having restarted; netBinbytes is
                // cleared so tryUpGrade cannot resend this image without a new download.
                BtManager.getInstance().getCarDataPackageInfo();
                MyApplication.showToast(getString(R.string.upgrade_success));
                netBinbytes = 0;
                dissmissLoading();

            }
        }, delay);
    }

    private void showloading() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(EditUpgradeActivity.this, "", getString(R.string.loading), true, false);
        } else {
            progressDialog.show();
        }
    }


    /**
     * The field is set to null after dismissing, so the next showloading builds a new dialog and
     * onUpgradeProgressUpdate ignores events while none is showing.
     */
    private void dissmissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 下载新版本文件
     */
    private void downNewVersion() {
        // Each click starts with a fresh retry count and downloads on its own thread, because
        // Android does not allow network access on the main thread.
        retryTime = 0;
        new Thread(this::mDownloadBin).start();
    }

    private void mDownloadBin() {
        // onDestroy clears the field while this thread may still run, so it is read once.
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        // 下载BIN文件
        String bin_url = doMain2 + etFileName.getText().toString() + ".bin";
        InputStream in_sBin = null;
        int bufSize = 1024;
        byte[] buffer = new byte[bufSize];
        try {
            netBinbytes = 0;
            URL bin_URL = new URL(bin_url);
            HttpURLConnection urlcon_S = (HttpURLConnection) bin_URL.openConnection();
            urlcon_S.setConnectTimeout(6000); //设置超时
            urlcon_S.setReadTimeout(6000);
            urlcon_S.setDoInput(true);
            urlcon_S.setRequestMethod("GET");
            int resCode = urlcon_S.getResponseCode();   //返回值200为正常，其他为异常
            if (resCode == HttpURLConnection.HTTP_OK) {
                in_sBin = urlcon_S.getInputStream();
                // The response is copied up to 1024 bytes at a time into netBinbuffer, with
                // netBinbytes serving as the write position.
                while (true) {
                    int len = in_sBin.read(buffer);
                    // 循环读取
                    if (len == -1) {
                        break;
                    }
                    if (len <= 0) {
                        continue;
                    }
                    for (int i = 0; i < len; i++) {
                        netBinbuffer[netBinbytes] = buffer[i];
                        netBinbytes += 1;
                    }
                }
                in_sBin.close();
                // 检查下云端版本
                String checkVersion = new String(netBinbuffer, 0, netBinbytes, "GBK");
                int position = checkVersion.indexOf("SysEdition:");
                if (position != -1) {
                    String version = checkVersion.substring(position + 11, position + 19);
                    Message message = Message.obtain();
                    message.what = MSG_DOWN_VERSION_SUCCESS;
                    message.obj = version;
                    handler.sendMessage(message);
                } else {
                    // A missing marker, a non-200 response and an IOException are each retried by
                    // calling mDownloadBin again on the same thread while retryTime is below 3, so
                    // at most four attempts are made before MSG_DOWN_VERSION_FAIL is posted.
                    if (retryTime < 3) {
                        retryTime++;
                        mDownloadBin();
                    } else {
                        handler.sendEmptyMessage(MSG_DOWN_VERSION_FAIL);
                    }
                }
            } else {
                if (retryTime < 3) {
                    retryTime++;
                    mDownloadBin();
                } else {
                    handler.sendEmptyMessage(MSG_DOWN_VERSION_FAIL);
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            if (retryTime < 3) {
                retryTime++;
                mDownloadBin();
            } else {
                handler.sendEmptyMessage(MSG_DOWN_VERSION_FAIL);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dissmissLoading();
        // Clearing the handler ends the delayed polling chains at their next tick and makes any
        // later download retry return without posting.
        handler = null;
    }
    /**
     * Progress of 100 or more switches the message to the restarting text; otherwise it shows the
     * loading text followed by the percentage, so 45 gives the loading text plus "45%".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpgradeProgressUpdate(UpgradeProgressEvent event) {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (event.getProgress() >= 100) {
                progressDialog.setMessage(getString(R.string.restarting));
            } else {
                progressDialog.setMessage(getString(R.string.loading) + event.getProgress() + "%");
            }
        }
    }
}
