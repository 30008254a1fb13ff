/*
 * Sets the stop speed on the base SeekBar screen, mapping progress 0 to 110 onto 10 to 120 and
 * formatting the label through UnitManager.
 */
package com.lordanor.leaperkim.setting.control;

import android.os.Bundle;

import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.UnitManager;

/**
 * 防翘抬头速度设置
 */
public class StopSpeedSettingActivity extends BaseSetProgressActivity {


    /**
     * Only calls super; all setup is inherited.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected String valueToValueStr(int value) {
        // Formats the stored speed directly instead of going through progress, which gives the
        // same number for whole values.
        return UnitManager.getInstance().getShowSpeed(value);
    }


    @Override
    protected String progressToValueStr(int progress) {
        // Progress 15 is shown as UnitManager's text for speed 25.
        return UnitManager.getInstance().getShowSpeed(progress + 10);
    }

    @Override
    protected void sendCmd(int progress) {
        byte[] bytes = {(byte) 0x4c, (byte) 0x64, (byte) 0x41, (byte) 0x70, (byte) 0x11, (byte) 0x01, (byte) 0x02, (byte) 0x80,
                (byte) 0x80, (byte) 0x80, (byte) 0x80, progressToCmdValue(progress)};
        BtManager.getInstance().sendBytesData(bytes);
    }

    @Override
    protected int getInitValue() {
        if (BtManager.getInstance().getControlSettingData() != null) {
            return BtManager.getInstance().getControlSettingData().getStopSpeed();
        } else {
            return 0;
        }
    }

    @Override
    protected String getCustomTitle() {
        return getString(R.string.stop_speed_setting);
    }

    @Override
    protected int getProgressMax() {
        // This is above the bar's default max of 100, which is why the base sets max before
        // progress.
        return 110;
    }

    @Override
    protected byte progressToCmdValue(int progress) {
        // The highest value, 120, still fits in a signed byte.
        return (byte) (progress + 10);
    }

    @Override
    protected int valueToProgress(float value) {
        return (int) (value - 10);
    }
}
