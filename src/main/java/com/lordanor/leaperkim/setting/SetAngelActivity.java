/*
 * Edits an angle with a seek bar whose progress is tenths of a degree offset by 80: progress 80
 * shows 0.0°, 95 shows 1.5° and 0 shows -8.0°. The label uses Util.div with a scale argument of 1,
 * and the command sent on release carries the raw tenths.
 */
package com.lordanor.leaperkim.setting;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordanor.leaperkim.BaseActivity;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.Util;

public class SetAngelActivity extends BaseActivity {

    private SeekBar seekBar;
    private TextView tvValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_angel_adapter);
        seekBar = findViewById(R.id.seekbar);
        tvValue = findViewById(R.id.tv_value);
        findViewById(R.id.img_back).setOnClickListener(view -> finish());
        
        // The listener is attached before the initial setProgress, so that call fills the label
        // whenever it moves the thumb.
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
        
        if (BtManager.getInstance().getCarDataPackageInfo() != null){
            // The guard checks for package info, but the angle itself is read from BtManager. The
            // cast truncates, e.g. 1.55 gives 95.5 and then 95.
            seekBar.setProgress((int) valueToProgress(BtManager.getInstance().getLrAngle()));
        }
    }

    private float progressToValue(int progress) {
        return Util.div(progress - 80, 10.0F, 1);
    }


    private void sendCmd(int progress) {
        // The final byte is progress - 80 in tenths, as a signed byte, e.g. progress 95 sends 15
        // and progress 70 sends -10 (0xF6).
        byte[] cmd = new byte[]{0x4C, 0x6B, 0x41, 0x70, 0x10, 0x01, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) progressToSendValue(progress)};
        BtManager.getInstance().sendBytesData(cmd);
    }
    
    private int progressToSendValue(int progress){
        return progress - 80;
    }

    private float valueToProgress(float value) {
        return value * 10 + 80;
    }
}
