/*
 * Gives one SeekBar screen for adjusting a single numeric setting. onCreate shows the subclass
 * title and starting value, updates the label while the bar moves, and calls sendCmd only when the
 * touch ends, so one drag sends one command. Subclasses supply the mappings between stored value,
 * progress, label and command byte, and do the sending.
 */
package com.lordanor.leaperkim.setting.control;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordanor.leaperkim.BaseActivity;
import com.lordanor.leaperkim.R;

public abstract class BaseSetProgressActivity extends BaseActivity {

    private SeekBar seekBar;
    private TextView tvValue;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_progress_adjust);
        seekBar = findViewById(R.id.seekbar);
        tvValue = findViewById(R.id.tv_value);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getCustomTitle());

        findViewById(R.id.img_back).setOnClickListener(view -> finish());
        // The label is set here because setProgress runs before the listener is attached, so no
        // change callback fills it at start.
        tvValue.setText(valueToValueStr(getInitValue()));
        // Max goes first because the bar clamps progress to its current max, which defaults to
        // 100.
        seekBar.setMax(getProgressMax());
        seekBar.setProgress(valueToProgress(getInitValue()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvValue.setText(progressToValueStr(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendCmd(seekBar.getProgress());
            }
        });
    }

    protected String valueToValueStr(int value) {
        return progressToValueStr(valueToProgress(value));
    }

    protected abstract String progressToValueStr(int progress);

    protected abstract void sendCmd(int progress);

    protected abstract int getInitValue();

    protected abstract String getCustomTitle();

    protected abstract int getProgressMax();

    /**
     * The base class never calls this; each subclass's sendCmd uses it to build the last byte of
     * its frame.
     */
    protected abstract byte progressToCmdValue(int progress);

    protected abstract int valueToProgress(float value);
}
