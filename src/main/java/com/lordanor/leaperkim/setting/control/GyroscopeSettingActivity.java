/*
 * Drives gyroscope calibration from one button with three states held in mClickStatus and drawn by
 * updateStatus. The starting state comes from the stored gyro field. Pressing start sends the
 * command, locks the button for 1.2 seconds on the main thread, then offers stop. Pressing stop
 * sends the same command and returns to start. Presses are refused with a toast while the reported
 * speed is above zero.
 */
package com.lordanor.leaperkim.setting.control;

import android.os.Bundle;
import android.widget.TextView;

import com.lordanor.leaperkim.BaseActivity;
import com.lordanor.leaperkim.MyApplication;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.utils.BtManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * 陀螺仪校准
 */
public class GyroscopeSettingActivity extends BaseActivity {

    /**
     * TO_START shows an enabled blue start button, WAITING a disabled grey one, and TO_END an
     * enabled red stop button.
     */
    public enum ClickStatus {
        STATUS_TO_START, STATUS_WAITING, STATUS_TO_END
    }

    private TextView tvAdjust;
    private ClickStatus mClickStatus = ClickStatus.STATUS_TO_START;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gyroscope_setting);
        findViewById(R.id.img_back).setOnClickListener(view -> finish());
        tvAdjust = findViewById(R.id.tv_adjust);
        tvAdjust.setOnClickListener(view -> {
            // Missing speed data counts as stationary, so the action goes ahead.
            if (BtManager.getInstance().getCarDataPackageInfo() != null
                    && BtManager.getInstance().getCarDataPackageInfo().getSpeed() > 0.0f) { //车辆静止时才让操作
                MyApplication.showToast(getString(R.string.set_gro_hint));
            } else {
                action();
            }
        });

        int gyro = BtManager.getInstance().getControlSettingData().getGyro();
        if (gyro == 1) {//开始校准
            // The 1.2-second lock starts again on each open while gyro is 1, since the stored
            // value is read again.
            mClickStatus = ClickStatus.STATUS_WAITING;
            //开始1.2秒计时，期间按钮不能点击
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                mClickStatus = ClickStatus.STATUS_TO_END;
                updateStatus();
            }, 1200, TimeUnit.MILLISECONDS);
        } else if (gyro == 2) {//已完成，可以结束
            mClickStatus = ClickStatus.STATUS_TO_END;
        } else {//默认
            mClickStatus = ClickStatus.STATUS_TO_START;
        }
        // This runs for every branch; for gyro 1 it draws the grey waiting state until the delayed
        // task redraws it.
        updateStatus();
    }

    private void updateStatus() {
        if (mClickStatus == ClickStatus.STATUS_TO_START) {
            tvAdjust.setText(R.string.gyro_setting_start);
            tvAdjust.setBackgroundResource(R.drawable.bg_circle_blue);
            tvAdjust.setEnabled(true);
        } else if (mClickStatus == ClickStatus.STATUS_WAITING) {
            tvAdjust.setText(R.string.gyro_setting_start);
            tvAdjust.setBackgroundResource(R.drawable.bg_circle_grey);
            tvAdjust.setEnabled(false);
        } else if (mClickStatus == ClickStatus.STATUS_TO_END) {
            tvAdjust.setText(R.string.gyro_setting_stop);
            tvAdjust.setBackgroundResource(R.drawable.bg_circle_red);
            tvAdjust.setEnabled(true);
        }
    }

    private void action() {

        // WAITING matches neither branch, so a press during the lock does nothing even if the view
        // still fires.
        if (mClickStatus == ClickStatus.STATUS_TO_START) {
            mClickStatus = ClickStatus.STATUS_WAITING;
            updateStatus();
            sendCmd();
            //开始1.2秒计时，期间按钮不能点击
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                mClickStatus = ClickStatus.STATUS_TO_END;
                updateStatus();
            }, 1200, TimeUnit.MILLISECONDS);
        } else if (mClickStatus == ClickStatus.STATUS_TO_END) {
            mClickStatus = ClickStatus.STATUS_TO_START;
            updateStatus();
            // Start and stop send the identical frame; only the local state tells them apart.
            sendCmd();
        }
    }

    private void sendCmd() {
        // The frame has no variable part.
        byte[] bytes = {(byte) 0x4c, (byte) 0x64, (byte) 0x41, (byte) 0x70, (byte) 0x15, (byte) 0x01, (byte) 0x02, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80,
                (byte) 0x80, (byte) 0x80, (byte) 0x01};
        BtManager.getInstance().sendBytesData(bytes);
    }
}
