/*
 * Sets the brake overpressure alarm threshold on the base SeekBar screen, with the bar's 0 to 35
 * shifted up by 90.
 */
package com.lordanor.leaperkim.setting.control;

import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.utils.BtManager;

/**
 * 刹车过压报警值设置
 */
public class BrakeSettingActivity extends BaseSetProgressActivity {


    @Override
    protected String progressToValueStr(int progress) {
        // Progress 10 shows 100%, and the full range reads 90% to 125%.
        return (progress + 90) + "%";
    }

    @Override
    protected void sendCmd(int progress) {
        // A fixed frame with the threshold as its final byte, passed to BtManager.
        byte[] bytes = {(byte) 0x4c, (byte) 0x64, (byte) 0x41, (byte) 0x70, (byte) 0x1e, (byte) 0x01, (byte) 0x02, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80,
                (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80,
                (byte) 0x80, (byte) 0x80, (byte) 0x80, progressToCmdValue(progress)};
        BtManager.getInstance().sendBytesData(bytes);
    }

    @Override
    protected int getInitValue() {
        if (BtManager.getInstance().getControlSettingData() != null) {
            return BtManager.getInstance().getControlSettingData().getBrakePressureAlarm();
        } else {
            // Without settings data 0 is returned, which valueToProgress turns into progress -90.
            return 0;
        }
    }

    @Override
    protected String getCustomTitle() {
        return getString(R.string.brake_overpressure_alarm);
    }

    @Override
    protected int getProgressMax() {
        return 35;
    }

    @Override
    protected byte progressToCmdValue(int progress) {
        // 90 to 125 fits in a signed byte, so the cast keeps the value.
        return (byte) (progress + 90);
    }

    @Override
    protected int valueToProgress(float value) {
        return (int) (value - 90);
    }
}
