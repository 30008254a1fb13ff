/*
 * Sets the ride mode through one of two controls, chosen by the CarBaseInfo found for the
 * vehicle's hardware version code. Vehicles with continuous setting get a seek bar whose value is
 * sent as a byte command on release. Other vehicles get a three-button radio group that sends one
 * of three string commands. If package info or the car base info response is missing, both
 * controls keep their layout visibility and no radio listener is attached.
 */
package com.lordanor.leaperkim.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordanor.leaperkim.BaseActivity;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.bean.CarBaseInfo;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.CarDataManager;

public class SetRideModeActivity extends BaseActivity {

    private SeekBar seekBar;
    private TextView tvValue;
    private RadioGroup radioGroup;
    private View layoutOneTo100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_ride_mode);
        seekBar = findViewById(R.id.seekbar);
        tvValue = findViewById(R.id.tv_value);
        radioGroup = findViewById(R.id.layout_oneTo3);
        layoutOneTo100 = findViewById(R.id.layout_oneTo100);
        findViewById(R.id.img_back).setOnClickListener(view -> finish());

        // Tags each child with its index. A child that is not a RadioButton throws inside the try,
        // and tagging stops without notice.
        initRadioGroup();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows raw progress, because progressToValue returns its input, while
                // the sent value is progress + 10.
                tvValue.setText(progressToValue(progress) + "");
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
            String hwversionCode = BtManager.getInstance().getCarDataPackageInfo().getHardwareVersionCode();

            if (CarDataManager.getInstance().getmCarBaseInfoResponse() != null) {
                CarBaseInfo carInfo = CarDataManager.getInstance().getCarInfoByHardVersion(hwversionCode);
                if (carInfo != null && carInfo.isContinuousSoftHardSet()) {
                    layoutOneTo100.setVisibility(View.VISIBLE);
                    radioGroup.setVisibility(View.GONE);
                    // Subtracts 90 from the stored mode and valueToProgress subtracts another 10,
                    // e.g. a stored 150 gives 60 and then progress 50.
                    int progress = valueToProgress(BtManager.getInstance().getCarDataPackageInfo().getRideMode() - 90);
                    seekBar.setProgress(progress);
                } else {
                    layoutOneTo100.setVisibility(View.GONE);
                    radioGroup.setVisibility(View.VISIBLE);

                    try {
                        // Stored modes 1 to 3 select children 0 to 2. Any other value makes
                        // getChildAt return null or throw, the empty catch swallows the failure,
                        // and nothing is checked.
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(BtManager.getInstance().getCarDataPackageInfo().getRideMode() - 1);
                        // The button is checked before the listener is attached, so the initial
                        // selection sends no command.
                        radioButton.setChecked(true);
                    }catch (Exception e){

                    }

                    // Matches the checked id against children 0, 1 and 2 and sends CMD_SETS_STR,
                    // CMD_SETM_STR or CMD_SETH_STR.
                    radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                        if (checkedId == group.getChildAt(0).getId()) {
                            BtManager.getInstance().sendData(BtManager.CMD_SETS_STR);
                        } else if (checkedId == group.getChildAt(1).getId()) {
                            BtManager.getInstance().sendData(BtManager.CMD_SETM_STR);
                        } else if (checkedId == group.getChildAt(2).getId()) {
                            BtManager.getInstance().sendData(BtManager.CMD_SETH_STR);
                        }
                    });
                }
            }

        }
    }

    private void initRadioGroup() {
        try {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                 RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                 radioButton.setTag(i);
            }
        }catch (Exception e){

        }

    }

    private void sendCmd(int progress) {
        // The last byte is progress + 10, e.g. progress 50 sends 60.
        byte[] cmd = new byte[]{0x4C, 0x6B, 0x41, 0x70, 0x0C, 0x01, (byte) 0x80, (byte) progressToSendValue(progress)};
        BtManager.getInstance().sendBytesData(cmd);
    }

    private int progressToSendValue(int progress) {
        return progress + 10;
    }

    private int progressToValue(int progress) {
        return progress;
    }

    private int valueToProgress(int value) {
        return value - 10;
    }
}
