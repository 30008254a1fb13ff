/*
 * Adjusts the setting read from the stored vol field on the base SeekBar screen, centring progress
 * 0 to 30 on 15 so the command value runs from -15 to 15.
 */
package com.lordanor.leaperkim.setting.control;

import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.Util;

public class VolLightSettingActivity extends BaseSetProgressActivity {


    @Override
    protected String progressToValueStr(int progress) {
        // Progress 25 becomes 10, which goes to Util.div with 10 and scale 1 and is suffixed with
        // %.
        return Util.div(progress - 15, 10f, 1) + "%";

    }

    @Override
    protected void sendCmd(int progress) {
        byte[] bytes = {(byte) 0x4c, (byte) 0x64, (byte) 0x41, (byte) 0x70, (byte) 0x18, (byte) 0x01, (byte) 0x02, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80,
                (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, progressToCmdValue(progress)};
        BtManager.getInstance().sendBytesData(bytes);
    }

    @Override
    protected int getInitValue() {
        if (BtManager.getInstance().getControlSettingData() != null) {
            return BtManager.getInstance().getControlSettingData().getVol();
        } else {
            return 0;
        }
    }

    @Override
    protected String getCustomTitle() {
        return getString(R.string.setting_vol_adjust);
    }

    @Override
    protected int getProgressMax() {
        return 30;
    }

    @Override
    protected byte progressToCmdValue(int progress) {
        // Negative values go out as two's-complement bytes, so -15 is sent as 0xF1.
        return (byte) (progress - 15);
    }

    @Override
    protected int valueToProgress(float value) {
        // A stored value of 0 maps to the middle of the bar at progress 15.
        return (int) (value + 15);
    }
}
