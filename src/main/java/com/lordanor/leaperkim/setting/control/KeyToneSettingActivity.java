/*
 * Sets the key tone level on the base SeekBar screen, using the 0 to 100 progress directly as
 * value, label and command byte.
 */
package com.lordanor.leaperkim.setting.control;

import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.utils.BtManager;

/**
 * 按键提示音设置
 */
public class KeyToneSettingActivity extends BaseSetProgressActivity {


    @Override
    protected String progressToValueStr(int progress) {
        // Shows the progress with a percent sign, so 40 reads 40%.
        return progress + "%";
    }

    @Override
    protected void sendCmd(int progress) {
        // A fixed frame with the level as its final byte, handed to BtManager on release.
        byte[] bytes = {(byte) 0x4c, (byte) 0x64, (byte) 0x41, (byte) 0x70, (byte) 0x1c, (byte) 0x01, (byte) 0x02, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80,
                (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80,
                (byte) 0x80, progressToCmdValue(progress)};
        BtManager.getInstance().sendBytesData(bytes);
    }

    @Override
    protected int getInitValue() {
        if (BtManager.getInstance().getControlSettingData() != null) {
            return BtManager.getInstance().getControlSettingData().getKeyTone();
        } else {
            // With no settings data the bar starts at 0.
            return 0;
        }
    }

    @Override
    protected String getCustomTitle() {
        return getString(R.string.key_click_cound_setting);
    }

    @Override
    protected int getProgressMax() {
        return 100;
    }

    @Override
    protected byte progressToCmdValue(int progress) {
        // Values up to 100 stay below 127, so the byte cast keeps them unchanged.
        return (byte) progress;
    }

    @Override
    protected int valueToProgress(float value) {
        return (int) value;
    }
}
