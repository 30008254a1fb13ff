/*
 * Edits the fall-protection angle in whole degrees with a seek bar offset by 35: progress 0 is 35°
 * and progress 10 is 45°. The label updates while dragging, the command is sent on release, and
 * the initial position comes from the angle BtManager holds.
 */
package com.lordanor.leaperkim.setting;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordanor.leaperkim.BaseActivity;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.utils.BtManager;

public class SetFallProtectionAngleActivity extends BaseActivity {

    private SeekBar seekBar;
    private TextView tvValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_safe_angle);
        seekBar = findViewById(R.id.seekbar);
        tvValue = findViewById(R.id.tv_value);
        findViewById(R.id.img_back).setOnClickListener(view -> finish());

        // The listener is attached before the initial setProgress, so that call updates the label
        // when it moves the thumb.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvValue.setText(progressToValue(progress) + "°");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendCmd(seekBar.getProgress());
            }
        });

        if (BtManager.getInstance().getCarDataPackageInfo() != null) {
            seekBar.setProgress(valueToProgress(BtManager.getInstance().getFallProtectionAngle()));
        }
    }

    private void sendCmd(int progress) {
        // The final byte carries the angle in degrees, e.g. progress 10 sends 45.
        byte[] cmd = new byte[]{0x4C, 0x6B, 0x41, 0x70, 0x16, 0x01, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80,
                (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) progressToValue(progress)};
        BtManager.getInstance().sendBytesData(cmd);
    }


    private int progressToValue(int progress) {
        return progress + 35;
    }

    private int valueToProgress(int value) {
        // Inverse of progressToValue, e.g. 45 gives progress 10.
        return value - 35;
    }
}
