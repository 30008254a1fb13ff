/*
 * Sets screen backlight brightness on the base SeekBar screen, with a 0 to 100 progress sent
 * directly as the command byte.
 */
package com.lordanor.leaperkim.setting.control;

import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.utils.BtManager;

/**
 * 屏幕背光设置
 */
public class ScreenBacklightSettingActivity extends BaseSetProgressActivity {

    @Override
    protected String progressToValueStr(int progress) {
        // Rounds down to a multiple of 5 for display only: progress 47 gives 47 - 2 = 45 and shows
        // 45%.
        int rate = progress - progress % 5;
        return rate + "%";
    }

    @Override
    protected void sendCmd(int progress) {
        // The final byte is the unrounded progress, so 47 is sent even though 45% is shown.
        byte[] bytes = {(byte) 0x4c, (byte) 0x64, (byte) 0x41, (byte) 0x70, (byte) 0x14, (byte) 0x01, (byte) 0x02, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80,
                (byte) 0x80, progressToCmdValue(progress)};
        BtManager.getInstance().sendBytesData(bytes);
    }

    @Override
    protected int getInitValue() {
        if (BtManager.getInstance().getControlSettingData() != null) {
            return BtManager.getInstance().getControlSettingData().getScreenBacklightRate();
        } else {
            // No settings data starts the bar at 0.
            return 0;
        }
    }

    @Override
    protected String getCustomTitle() {
        return getString(R.string.screen_backlight_setting);
    }

    @Override
    protected int getProgressMax() {
        return 100;
    }

    @Override
    protected byte progressToCmdValue(int progress) {
        return (byte) progress;
    }

    @Override
    protected int valueToProgress(float value) {
        // The stored rate and the progress are the same number.
        return (int) value;
    }
}
