/*
 * Sets the stop power rate on the base SeekBar screen, mapping progress 0 to 70 onto 30% to 100%.
 */
package com.lordanor.leaperkim.setting.control;

import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.utils.BtManager;

/**
 * 静止下电功率
 */
public class StopPowerSettingActivity extends BaseSetProgressActivity {

    @Override
    protected String progressToValueStr(int progress) {
        // Progress 20 shows 50%.
        return (progress + 30) + "%";
    }

    @Override
    protected void sendCmd(int progress) {
        byte[] bytes = {(byte) 0x4c, (byte) 0x64, (byte) 0x41, (byte) 0x70, (byte) 0x12, (byte) 0x01, (byte) 0x02, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80,
                progressToCmdValue(progress)};
        BtManager.getInstance().sendBytesData(bytes);
    }

    @Override
    protected String valueToValueStr(int value) {
        return value + "%";
    }

    @Override
    protected int getInitValue() {
        if (BtManager.getInstance().getControlSettingData() != null) {
            return BtManager.getInstance().getControlSettingData().getStopPowerRate();
        } else {
            // No settings data gives 0, which maps to progress -30.
            return 0;
        }
    }

    @Override
    protected String getCustomTitle() {
        return getString(R.string.stop_power_setting);
    }

    @Override
    protected int getProgressMax() {
        return 70;
    }

    @Override
    protected byte progressToCmdValue(int progress) {
        // Adds the 30 offset back so the device gets the percentage, at most 100.
        return (byte) (progress + 30);
    }

    @Override
    protected int valueToProgress(float value) {
        return (int) (value - 30);
    }
}
