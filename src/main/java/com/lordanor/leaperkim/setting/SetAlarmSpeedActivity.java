/*
 * Edits the alarm speed with a seek bar that starts at the danger speed BtManager holds and sends
 * one command to the vehicle when the user releases the thumb. Progress is offset by 10 from the
 * speed: progress 0 means 10, and a stored 25 puts the thumb at 15. While dragging, the label
 * shows the speed through UnitManager.
 */
package com.lordanor.leaperkim.setting;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordanor.leaperkim.BaseActivity;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.UnitManager;

public class SetAlarmSpeedActivity extends BaseActivity {

    private SeekBar seekBar;
    private TextView tvValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_alam_speed);
        seekBar = findViewById(R.id.seekbar);
        tvValue = findViewById(R.id.tv_value);
        findViewById(R.id.img_back).setOnClickListener(view -> finish());
        
        // Without package info the bar keeps its layout default and the label is left unset.
        if (BtManager.getInstance().getCarDataPackageInfo() != null) {
            seekBar.setProgress(kmSpeedToProgress(BtManager.getInstance().getCarDataPackageInfo().getDangerSpeed()));
            tvValue.setText(UnitManager.getInstance().getShowSpeed(BtManager.getInstance().getCarDataPackageInfo().getDangerSpeed()));
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvValue.setText(progressToSpeed(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sending only on release means a drag produces one command instead of one per
                // step.
                sendCmd(seekBar.getProgress());
            }
        });
    }

    private String progressToSpeed(int progress){
        return UnitManager.getInstance().getShowSpeed(progress + 10);
    }


    private void sendCmd(int progress) {
        // The last byte is progress + 10 cast to byte. Values above 127 keep their low 8 bits,
        // e.g. 130 becomes 0x82.
        byte[] cmd = new byte[]{0x4C, 0x6B, 0x41, 0x70, 0x11, 0x01, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) (progress + 10)};
        BtManager.getInstance().sendBytesData(cmd);
    }

    private int kmSpeedToProgress(float speed) {
        // The cast truncates toward zero, e.g. 25.7 gives 15.
        return (int) (speed - 10);
    }
}
