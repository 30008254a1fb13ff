/*
 * Sets pedal hardness on the base SeekBar screen, using the 0 to 100 progress unchanged as value,
 * label and command byte.
 */
package com.lordanor.leaperkim.setting.control;

import android.os.Bundle;

import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.utils.BtManager;

/**
 * 脚踏板软硬程度设置
 */
public class PedalSoftnessSettingActivity extends BaseSetProgressActivity {




    /**
     * Adds nothing to the base setup; the layout and listener come from super.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String progressToValueStr(int progress) {
        // A plain number with no unit, so progress 60 shows 60.
        return "" + progress;
    }

    @Override
    protected void sendCmd(int progress) {
        // This frame is shorter than the other settings' frames and ends in the hardness byte.
        byte[] bytes = {(byte) 0x4c, (byte) 0x64, (byte) 0x41, (byte) 0x70, (byte) 0x0f, (byte) 0x01, (byte) 0x02, (byte) 0x80, (byte) 0x80, (byte) 0x80, progressToCmdValue(progress)};
        BtManager.getInstance().sendBytesData(bytes);
    }

    @Override
    protected int getInitValue() {
        if (BtManager.getInstance().getControlSettingData() != null) {
            return BtManager.getInstance().getControlSettingData().getPedalHardness();
        } else {
            // No settings data starts the bar at 0.
            return 0;
        }
    }

    @Override
    protected String getCustomTitle() {
        return getString(R.string.padle_soft_setting);
    }

    @Override
    protected int getProgressMax() {
        return 100;
    }

    @Override
    protected byte progressToCmdValue(int progress) {
        // 0 to 100 stays within signed byte range.
        return (byte) progress;
    }

    @Override
    protected int valueToProgress(float value) {
        return (int) value;
    }
}
