/*
 * Sets the maximum charge voltage on the base SeekBar screen. The stored value, bar progress and
 * command byte are the same 0 to 70 number, and only the label converts it.
 */
package com.lordanor.leaperkim.setting.control;

import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.Util;

/**
 * 最大充电电压设置
 */
public class MaxChargePowerSettingActivity extends BaseSetProgressActivity {


    @Override
    protected String progressToValueStr(int progress) {
        // The label is the Util.div result for progress over 10 at scale 1, combined with 145 and
        // suffixed with V.
        return Util.div(progress, 10f, 1) + 145f + "V";
    }

    @Override
    protected void sendCmd(int progress) {
        // Progress travels unchanged as the final byte of a fixed frame.
        byte[] bytes = {(byte) 0x4c, (byte) 0x64, (byte) 0x41, (byte) 0x70, (byte) 0x1d, (byte) 0x01, (byte) 0x02, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80,
                (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80,
                (byte) 0x80, (byte) 0x80, progressToCmdValue(progress)};
        BtManager.getInstance().sendBytesData(bytes);
    }

    @Override
    protected int getInitValue() {
        if (BtManager.getInstance().getControlSettingData() != null) {
            return BtManager.getInstance().getControlSettingData().getMaxChargeVol();
        } else {
            // No settings data starts the bar at 0.
            return 0;
        }
    }

    @Override
    protected String getCustomTitle() {
        return getString(R.string.chareg_max_power);
    }

    @Override
    protected int getProgressMax() {
        return 70;
    }

    @Override
    protected byte progressToCmdValue(int progress) {
        // Progress up to 70 fits a signed byte unchanged.
        return (byte) progress;
    }

    @Override
    protected int valueToProgress(float value) {
        return (int) value;
    }
}
