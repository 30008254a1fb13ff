/*
 * Lets the user pick a vehicle hardware version from the list held by CarDataManager, then
 * downloads a firmware binary for it over HTTP on a background thread and sends it to the vehicle
 * through BtManager. The download thread fills the shared netBinbuffer and netBinbytes, finds an
 * eight-character version after the "SysEdition:" marker, and posts it to the main-thread handler.
 * The handler schedules the Bluetooth send and then polls until BtManager reports incoming data
 * again, which closes the loading dialog. EventBus progress events update the dialog text while it
 * is showing, and onDestroy nulls the handler so sendUpgradeData and checkUpgradeResult stop
 * scheduling.
 */
package com.lordanor.leaperkim.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordanor.leaperkim.BaseActivity;
import com.lordanor.leaperkim.MyApplication;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.bean.CarBaseInfo;
import com.lordanor.leaperkim.bean.CarBaseInfoResponse;
import com.lordanor.leaperkim.bean.UpgradeProgressEvent;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.CarDataManager;
import com.lordanor.leaperkim.utils.Util;
import com.lordanor.leaperkim.view.CommonDialogManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SaveDeathCarActivity extends BaseActivity {

    /**
     * Message codes the handler accepts: the success message carries the parsed version string in
     * obj, and the fail message carries nothing.
     */
    private static final int MSG_DOWN_VERSION_SUCCESS = 2;
    private static final int MSG_DOWN_VERSION_FAIL = 4;
    private Handler handler;
    /**
     * Counts re-attempts made by mDownloadBin. downNewVersion resets it, and each failed attempt
     * below 3 increments it and recurses, so at most four attempts run before
     * MSG_DOWN_VERSION_FAIL.
     */
    private int retryTime = 0;
    private int logoClickTimes = 0;
    /**
     * Holds the whole downloaded binary, up to 256 KiB. The download thread writes it and
     * sendUpgradeData reads it on the main thread.
     */
    byte[] netBinbuffer = new byte[256 * 1024];
    /**
     * Number of valid bytes in netBinbuffer. Zero means there is nothing to send, and
     * checkUpgradeResult sets it back to zero after a success.
     */
    private int netBinbytes;
    private RadioGroup radioGroup;
    private TextView tvUpgrade;
    /**
     * Hardware version of the checked radio button, placed into the download path. While it is
     * empty the upgrade button only shows a toast.
     */
    private String selectedCarVersion = "";
    private ProgressDialog progressDialog;
    /**
     * Version parsed from the downloaded file. Only its null check decides whether the send goes
     * ahead.
     */
    private String versionToUpgrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake through the download and the Bluetooth transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layout_save_death);
        initView();
        initHandler();
    }

    /**
     * Time of the last tap that passed the throttle. A tap within 2000 ms of it is rejected, e.g.
     * a tap 1500 ms later shows click_too_fast and leaves the stamp unchanged.
     */
    private long lastClickUpgrade = 0;

    private void initView() {
        radioGroup = findViewById(R.id.radio_group);
        tvUpgrade = findViewById(R.id.tv_upgrade);
        initRadioGroup();

        tvUpgrade.setOnClickListener(view -> {
            if (System.currentTimeMillis() - lastClickUpgrade < 2000) {
                MyApplication.showToast(getString(R.string.click_too_fast));
                return;
            }
            // The stamp is set before the selection and network checks, so a tap rejected for
            // those reasons still starts a new 2-second window.
            lastClickUpgrade = System.currentTimeMillis();
            if (TextUtils.isEmpty(selectedCarVersion)) {
                MyApplication.showToast(getString(R.string.select_car_type));
                return;
            }
            if (!Util.isNetWorkConnected()) {
                MyApplication.showToast(getString(R.string.network_error));
                return;
            }

            // The positive button shows the loading dialog and then starts the download; the
            // negative button does nothing.
            CommonDialogManager.showAlert(this, getString(R.string.upgrade_confirm_title), getString(R.string.upgrade_confirm),
                    (dialog, which) -> {
                        showloading();
                        downNewVersion();
                    }, (dialog, which) -> {
                    }, getString(R.string.setting_upgrade_now
                    ), getString(R.string.cancel));
        });

        findViewById(R.id.img_back).setOnClickListener(view -> finish());
    }

    private void initRadioGroup() {
        // Clears earlier buttons so a repeat call does not duplicate entries. With a null response
        // or an empty list the group stays empty and no version can be selected.
        radioGroup.removeAllViews();
        CarBaseInfoResponse carBaseInfoResponse = CarDataManager.getInstance().getmCarBaseInfoResponse();
        if (carBaseInfoResponse == null) {
            return;
        }

        List<CarBaseInfo> data = carBaseInfoResponse.getData();
        if (data == null || data.isEmpty()) {
            return;
        }

        for (CarBaseInfo item : data) {
            RadioButton radioButton = new RadioButton(this);
            // 设置 RadioButton 的布局参数
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);

            radioButton.setLayoutParams(params);
            radioButton.setText(item.getName());

            // 为 RadioButton 设置监听器
            radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    selectedCarVersion = item.getHardwareVersion();
                }
            });

            radioGroup.addView(radioButton);
        }
    }

    private void initHandler() {
        // Bound to the main looper so messages sent from the download thread run their UI work on
        // the main thread.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_DOWN_VERSION_SUCCESS:
                        versionToUpgrade = (String) msg.obj;
                        if (versionToUpgrade != null) {
                            tryUpGrade();
                        } else {
                            MyApplication.showToast(getString(R.string.parse_version_code_failed));
                            dissmissLoading();
                        }

                        break;
                    case MSG_DOWN_VERSION_FAIL:
                        MyApplication.showToast(getString(R.string.download_fail1));
                        dissmissLoading();
                        break;
                }
            }

        };

    }

    private void tryUpGrade() {
        // When no bytes were downloaded the send is skipped.
        if (netBinbytes > 0) {
            sendUpgradeData();
        }
    }

    private void sendUpgradeData() {
        if (handler == null) {
            return;
        }
        // Every 3 s it checks whether BtManager is still receiving data and reschedules itself if
        // so. Once it is not, it arms the 15 s result check first and then sends the buffer.
        handler.postDelayed(() -> {
            if (BtManager.getInstance().isReceivingData()) {
                sendUpgradeData();
            } else {
                checkUpgradeResult(15000);
                BtManager.getInstance().sendBinData(netBinbuffer, netBinbytes);
            }
        }, 3000);
    }

    private void checkUpgradeResult(int delayTime) {
        if (handler == null) {
            return;
        }

        // Data arriving from the vehicle again counts as success. The first check runs after
        // delayTime, then every 2000 ms, e.g. if data resumes at 20 s the checks run at 15, 17, 19
        // and 21 s and success is reported at 21 s.
        handler.postDelayed(() -> {
            if (BtManager.getInstance().isReceivingData()) {
                BtManager.getInstance().getCarDataPackageInfo();
                MyApplication.showToast(getString(R.string.upgrade_success));
                tvUpgrade.setVisibility(View.GONE);
                // Zeroing the count stops tryUpGrade from sending the same buffer again.
                netBinbytes = 0;
                dissmissLoading();
            } else {
                checkUpgradeResult(2000);
            }
        }, delayTime);
    }

    private void showloading() {
        // Reuses the existing dialog if there is one. A new dialog is created indeterminate and
        // not cancelable, so the user cannot close it partway through.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
        } else {
            progressDialog.show();
        }

    }

    private void dissmissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulled after dismissing so the next showloading builds a new dialog and
            // onUpgradeProgressUpdate ignores events meanwhile.
            progressDialog = null;
        }

    }

    private void downNewVersion() {
        //下载升级文件
        retryTime = 0;
        // 启动一个线程去下载升级文件
        new Thread(() -> {
            mDownloadBin();
        }).start();
    }

    private void mDownloadBin() {
        // onDestroy clears the field while this thread may still run, so it is read once.
        Handler handler = this.handler;
        // The selected hardware version goes into the file name of the path.
        String uri = "http://updates.example:800/McuBin/Stm32F103c8/LKApp/1/1/_Main" + selectedCarVersion + "xx.bin";

        byte[] temp = new byte[1024];
        try {
            // Each attempt, retries included, writes the buffer again from index 0.
            netBinbytes = 0;
            URL url = new URL(uri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A connect or read timeout of 6 s raises an IOException, which goes to the retry
            // branch below.
            conn.setConnectTimeout(6000);          // 连接超时时间
            conn.setReadTimeout(6000);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");  // get请求协议
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                int len = 0;
                // Appends each chunk at netBinbytes, so after end of stream netBinbytes equals the
                // body length.
                while (true) {
                    len = is.read(temp);
                    if (len == -1) {
                        break;
                    }
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            netBinbuffer[netBinbytes] = temp[i];
                            netBinbytes++;
                        }
                    }
                }
                is.close();
                // The bytes are decoded as GBK text only to search for the marker; the buffer
                // itself is sent unchanged.
                String tempstr = new String(netBinbuffer, 0, netBinbytes, "GBK");
                int verPosition = tempstr.indexOf("SysEdition:");
                if (verPosition != -1) {
                    // Skips the 11 characters of "SysEdition:" and takes the next 8, e.g. a marker
                    // at index 100 gives characters 111 to 118.
                    String ver = tempstr.substring(verPosition + 11, verPosition + 19);
                    Message message = Message.obtain();
                    message.what = MSG_DOWN_VERSION_SUCCESS;
                    message.obj = ver;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                } else {
                    // A body without the marker counts as a failed attempt, the same as a non-200
                    // status or an IOException.
                    if (retryTime < 3) {
                        retryTime++;
                        mDownloadBin();
                    } else if (handler != null) {
                        handler.sendEmptyMessage(MSG_DOWN_VERSION_FAIL);
                    }

                }
            } else {
                if (retryTime < 3) {
                    retryTime++;
                    mDownloadBin();
                } else if (handler != null) {
                    handler.sendEmptyMessage(MSG_DOWN_VERSION_FAIL);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (retryTime < 3) {
                retryTime++;
                mDownloadBin();
            } else if (handler != null) {
                handler.sendEmptyMessage(MSG_DOWN_VERSION_FAIL);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        dissmissLoading();
        // With the field null, sendUpgradeData and checkUpgradeResult stop scheduling, and the
        // download thread posts only through the copy it read earlier.
        handler = null;
    }

    /**
     * Runs on the main thread and changes the text only while the loading dialog is showing.
     * Progress of 100 or more shows the restarting text; otherwise the percentage is appended,
     * e.g. 42 gives the loading text plus "42%".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpgradeProgressUpdate(UpgradeProgressEvent progressEvent) {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressEvent.getProgress() >= 100) {
                progressDialog.setMessage(getString(R.string.restarting));

            } else {
                progressDialog.setMessage(getString(R.string.loading) + progressEvent.getProgress() + "%");
            }
        }
    }
}
