/*
 * Settings hub for the connected vehicle: each row opens its own setting activity, and four
 * switches send one-byte commands straight through BtManager. On create it fills the rows from
 * BtManager's cached CarDataPackageInfo and ControlSettingData. The two EventBus handlers then
 * refill them on the main thread as DataUpdateEvent and EBReceiveControlData arrive. The optional
 * rows stay hidden when control data is missing or a value equals
 * ControlSettingData.NoFunctionValue. Switch listeners are attached only once, after the first
 * switch states have been set.
 */
package com.lordanor.leaperkim.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lordanor.leaperkim.BaseActivity;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.bean.CarBaseInfo;
import com.lordanor.leaperkim.bean.CarDataPackageInfo;
import com.lordanor.leaperkim.bean.ControlSettingData;
import com.lordanor.leaperkim.bean.DataUpdateEvent;
import com.lordanor.leaperkim.bean.EBReceiveControlData;
import com.lordanor.leaperkim.setting.control.BrakeSettingActivity;
import com.lordanor.leaperkim.setting.control.GyroscopeSettingActivity;
import com.lordanor.leaperkim.setting.control.KeyToneSettingActivity;
import com.lordanor.leaperkim.setting.control.MaxChargePowerSettingActivity;
import com.lordanor.leaperkim.setting.control.PedalSoftnessSettingActivity;
import com.lordanor.leaperkim.setting.control.ScreenBacklightSettingActivity;
import com.lordanor.leaperkim.setting.control.StopPowerSettingActivity;
import com.lordanor.leaperkim.setting.control.StopSpeedSettingActivity;
import com.lordanor.leaperkim.setting.control.VolLightSettingActivity;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.CarDataManager;
import com.lordanor.leaperkim.utils.UnitManager;
import com.lordanor.leaperkim.utils.Util;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControlActivity extends BaseActivity {

    /**
     * Each setting pairs a row container, which takes the click and whose visibility is toggled,
     * with the label or switch inside it that shows the current value.
     */
    private View layoutGyo;
    private TextView tvGyo;

    private View layoutSetAlarm;
    private TextView tvSetAlarm;

    private View layoutSetRideMode;
    private TextView tvSetRideMode;
    private View layoutSetSafeAngle;
    private TextView tvSetSafeAngle;
    private View layoutPedalHardnessSetting;
    private TextView tvPedalHardnessSetting;
    private View layoutStopSpeedSetting;
    private TextView tvStopSpeedSetting;
    private View layoutStopPowerSetting;
    private TextView tvStopPowerSetting;
    private View layoutScreenBacklightSetting;
    private TextView tvScreenBacklightSetting;
    private View layoutNewGyroSetting;
    private TextView tvNewGyroSetting;
    private View layoutKeyToneSetting;
    private TextView tvKeyToneSetting;
    private View layoutPMaxChargeVolSetting;
    private TextView tvPMaxChargeVolSetting;
    private View layoutPBrakeSetting;
    private TextView tvPBrakeSetting;
    private View layoutUnit;
    private TextView tvUnit;
    private View layoutTransportMode;
    private SwitchCompat switcherTransportMode;
    private View layoutLowPowerMode;
    private SwitchCompat switcherLowVolMode;
    private View layoutHighSpeedMode;
    private SwitchCompat switcherHighSpeedMode;
    private View layoutVol;
    private TextView tvVol;
    /**
     * Unlike the other three switches, this one also rewrites tvUnit when toggled.
     */
    private SwitchCompat switchUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_car_control);
        findViewById(R.id.img_back).setOnClickListener(view -> finish());
        initView();
        // initView must run first, because initlistener also fills the rows through initBaseData
        // and initControlData, and both need every view bound.
        initlistener();
    }

    private void initView() {
        layoutGyo = findViewById(R.id.layout_gro);
        layoutSetAlarm = findViewById(R.id.layout_set_alarm_speed);
        layoutSetRideMode = findViewById(R.id.layout_ride_mode);
        layoutSetSafeAngle = findViewById(R.id.layout_set_safe_angle);
        layoutPedalHardnessSetting = findViewById(R.id.layout_pedal_setting);
        layoutStopSpeedSetting = findViewById(R.id.layout_speed_setting);
        layoutStopPowerSetting = findViewById(R.id.layout_stop_power_setting);
        layoutScreenBacklightSetting = findViewById(R.id.layout_screen_backlight_setting);
        layoutNewGyroSetting = findViewById(R.id.layout_gyrocrope_setting);
        layoutKeyToneSetting = findViewById(R.id.layout_key_click_cound_setting);
        layoutPMaxChargeVolSetting = findViewById(R.id.layout_chareg_max_power);
        layoutPBrakeSetting = findViewById(R.id.layout_brake_overpressure_alarm);
        layoutUnit = findViewById(R.id.layout_unit);
        layoutTransportMode = findViewById(R.id.layout_transport_mode);
        layoutLowPowerMode = findViewById(R.id.layout_low_power_setting);
        layoutHighSpeedMode = findViewById(R.id.layout_high_speed_setting);

        layoutVol = findViewById(R.id.layout_vol_adjust);

        tvGyo = findViewById(R.id.tv_gro);
        tvSetAlarm = findViewById(R.id.tv_set_alarm_speed);
        tvSetRideMode = findViewById(R.id.tv_ride_mode);
        tvSetSafeAngle = findViewById(R.id.tv_set_safe_angle);
        tvPedalHardnessSetting = findViewById(R.id.tv_pedal_setting);
        tvStopSpeedSetting = findViewById(R.id.tv_stop_speed_setting);
        tvStopPowerSetting = findViewById(R.id.tv_stop_power_setting);
        tvScreenBacklightSetting = findViewById(R.id.tv_screen_backlight_setting);
        tvNewGyroSetting = findViewById(R.id.tv_gyrocrope_setting);
        tvKeyToneSetting = findViewById(R.id.tv_key_click_cound_setting);
        tvPMaxChargeVolSetting = findViewById(R.id.tv_chareg_max_power);
        tvPBrakeSetting = findViewById(R.id.tv_brake_overpressure_alarm);
        tvUnit = findViewById(R.id.tv_unit);

        tvVol = findViewById(R.id.tv_vol_adjust);
        switcherHighSpeedMode = findViewById(R.id.switcher_high_speed_mode);
        switcherLowVolMode = findViewById(R.id.switcher_low_power_mode);
        switcherTransportMode = findViewById(R.id.switcher_transport);
        switchUnit = findViewById(R.id.switcher_unit);

    }

    private void initlistener() {
        // Click targets are the row containers, so a tap anywhere on a row opens its setting
        // screen; rows hidden by initControlData cannot be tapped.
        layoutSetAlarm.setOnClickListener(view -> {
            startActivity(new Intent(ControlActivity.this, SetAlarmSpeedActivity.class));
        });
        layoutSetSafeAngle.setOnClickListener(view -> {
            startActivity(new Intent(ControlActivity.this, SetFallProtectionAngleActivity.class));
        });
        layoutSetRideMode.setOnClickListener(view -> {
            startActivity(new Intent(this, SetRideModeActivity.class));
        });
        layoutGyo.setOnClickListener(view -> {
            startActivity(new Intent(ControlActivity.this, SetAngelActivity.class));
        });
        layoutPedalHardnessSetting.setOnClickListener(view -> {
            startActivity(new Intent(this, PedalSoftnessSettingActivity.class));
        });
        layoutStopSpeedSetting.setOnClickListener(view -> {
            startActivity(new Intent(this, StopSpeedSettingActivity.class));
        });
        layoutStopPowerSetting.setOnClickListener(view -> {
            startActivity(new Intent(this, StopPowerSettingActivity.class));
        });
        layoutScreenBacklightSetting.setOnClickListener(view -> {
            startActivity(new Intent(this, ScreenBacklightSettingActivity.class));
        });
        layoutNewGyroSetting.setOnClickListener(view -> {
            startActivity(new Intent(this, GyroscopeSettingActivity.class));
        });
        layoutKeyToneSetting.setOnClickListener(view -> {
            startActivity(new Intent(this, KeyToneSettingActivity.class));
        });
        layoutPMaxChargeVolSetting.setOnClickListener(view -> {
            startActivity(new Intent(this, MaxChargePowerSettingActivity.class));
        });
        layoutPBrakeSetting.setOnClickListener(view -> {
            startActivity(new Intent(this, BrakeSettingActivity.class));
        });
        layoutVol.setOnClickListener(view -> {
            startActivity(new Intent(this, VolLightSettingActivity.class));
        });
        // Fills the screen from BtManager's cached data before any event arrives. Either value may
        // be null, and both methods handle that.
        initBaseData(BtManager.getInstance().getCarDataPackageInfo());
        initControlData(BtManager.getInstance().getControlSettingData());
    }

    /**
     * Set once initSwitchListener has run, so later initControlData calls skip attaching listeners
     * again.
     */
    private boolean switchListenerInited = false;

    /**
     * Runs at the end of initControlData, after the first setChecked pass. Setting the initial
     * switch states therefore fires no listener and sends no command.
     */
    private void initSwitchListener() {
        if (switchListenerInited) {
            return;
        }
        // Each switch maps checked to byte 1 and unchecked to 0 and sends it at once through its
        // command builder.
        switcherTransportMode.setOnCheckedChangeListener((buttonView, isChecked) -> sendTransportCmd((byte) (isChecked ? 0x1 : 0x0)));
        switcherHighSpeedMode.setOnCheckedChangeListener((buttonView, isChecked) -> sendHighSpeedCmd((byte) (isChecked ? 0x1 : 0x0)));
        switcherLowVolMode.setOnCheckedChangeListener((buttonView, isChecked) -> sendLowVolCmd((byte) (isChecked ? 0x1 : 0x0)));
        // Sends the unit command and updates the unit label immediately, without waiting for fresh
        // control data.
        switchUnit.setOnCheckedChangeListener((buttonView, isChecked) -> {
            sendUnitCmd((byte) (isChecked ? 0x1 : 0x0));
            tvUnit.setText(isChecked ? "mi" : "km");
        });
        switchListenerInited = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Refreshes the alarm speed, the two angle labels and the ride mode label. It is called at
     * create and again for each DataUpdateEvent; a null package leaves every label unchanged.
     */
    public void initBaseData(CarDataPackageInfo carDataPackageInfo) {
        if (carDataPackageInfo != null) {
            tvSetAlarm.setText(UnitManager.getInstance().getShowSpeed(carDataPackageInfo.getDangerSpeed()));
            // Both angles come from BtManager rather than from the package passed in.
            tvGyo.setText(BtManager.getInstance().getLrAngle() + "°");
            tvSetSafeAngle.setText(BtManager.getInstance().getFallProtectionAngle() + "°");
            if (carDataPackageInfo != null) {
                String hardVersion = carDataPackageInfo.getHardwareVersionCode();
                // Ride mode is refreshed only once CarDataManager holds its base info response;
                // before that, the label keeps its previous text.
                if (CarDataManager.getInstance().getmCarBaseInfoResponse() != null) {
                    CarBaseInfo carBaseInfo = CarDataManager.getInstance().getCarInfoByHardVersion(hardVersion);
                    // When there is no matching info or no continuous soft/hard setting, the ride
                    // mode is a one-based index into the ride_mode array, so mode 1 shows the
                    // first entry. An out-of-range mode throws, and the empty catch leaves the
                    // label unchanged.
                    if (carBaseInfo == null || !carBaseInfo.isContinuousSoftHardSet()) {
                        try {
                            String[] mRideModes = getResources().getStringArray(R.array.ride_mode);
                            tvSetRideMode.setText(mRideModes[carDataPackageInfo.getRideMode() - 1]);
                        } catch (Exception e) {
                        }
                    } else {
                        // Otherwise the mode carries an offset of 100 and is shown as a plain
                        // number, so 105 shows "5".
                        tvSetRideMode.setText("" + (carDataPackageInfo.getRideMode() - 100));
                    }
                }
            }
        }
    }

    /**
     * Sets the visibility and values of every optional row from the control data; null data hides
     * them all except ride mode.
     */
    private void initControlData(ControlSettingData controlSettingData) {
        // Pedal hardness and ride mode are alternatives. The ride mode row shows only when pedal
        // hardness is absent or equals NoFunctionValue, and is hidden otherwise.
        if (controlSettingData == null || controlSettingData.getPedalHardness() == ControlSettingData.NoFunctionValue) {
            layoutPedalHardnessSetting.setVisibility(View.GONE);
            layoutSetRideMode.setVisibility(View.VISIBLE);
        } else {
            layoutPedalHardnessSetting.setVisibility(View.VISIBLE);
            layoutSetRideMode.setVisibility(View.GONE);
        }
        // Each remaining optional row follows the same rule: hidden when data is null or its value
        // equals NoFunctionValue, shown otherwise.
        layoutStopSpeedSetting.setVisibility(controlSettingData == null || (controlSettingData.getStopSpeed()) == ControlSettingData.NoFunctionValue ? View.GONE : View.VISIBLE);
        layoutStopPowerSetting.setVisibility(controlSettingData == null || (controlSettingData.getStopPowerRate()) == ControlSettingData.NoFunctionValue ? View.GONE : View.VISIBLE);
        layoutScreenBacklightSetting.setVisibility(controlSettingData == null || (controlSettingData.getScreenBacklightRate()) == ControlSettingData.NoFunctionValue ? View.GONE : View.VISIBLE);
        layoutNewGyroSetting.setVisibility(controlSettingData == null || (controlSettingData.getGyro()) == ControlSettingData.NoFunctionValue ? View.GONE : View.VISIBLE);
        layoutKeyToneSetting.setVisibility(controlSettingData == null || (controlSettingData.getKeyTone()) == ControlSettingData.NoFunctionValue ? View.GONE : View.VISIBLE);
        layoutPMaxChargeVolSetting.setVisibility(controlSettingData == null || (controlSettingData.getMaxChargeVol()) == ControlSettingData.NoFunctionValue ? View.GONE : View.VISIBLE);
        layoutPBrakeSetting.setVisibility(controlSettingData == null || (controlSettingData.getBrakePressureAlarm()) == ControlSettingData.NoFunctionValue ? View.GONE : View.VISIBLE);
        layoutUnit.setVisibility(controlSettingData == null || (controlSettingData.getUnit()) == ControlSettingData.NoFunctionValue ? View.GONE : View.VISIBLE);
        layoutTransportMode.setVisibility(controlSettingData == null || (controlSettingData.getTransportMode()) == ControlSettingData.NoFunctionValue ? View.GONE : View.VISIBLE);
        layoutLowPowerMode.setVisibility(controlSettingData == null || (controlSettingData.getLowVolMode()) == ControlSettingData.NoFunctionValue ? View.GONE : View.VISIBLE);
        layoutHighSpeedMode.setVisibility(controlSettingData == null || (controlSettingData.getHighSpeedMode()) == ControlSettingData.NoFunctionValue ? View.GONE : View.VISIBLE);
        layoutVol.setVisibility(controlSettingData == null || (controlSettingData.getVol()) == ControlSettingData.NoFunctionValue ? View.GONE : View.VISIBLE);
        // Values are written only when data is present; with null data, the rows above are already
        // hidden.
        if (controlSettingData != null) {
            tvPedalHardnessSetting.setText(controlSettingData.getPedalHardness() + "");
            tvStopSpeedSetting.setText(UnitManager.getInstance().getShowSpeed(controlSettingData.getStopSpeed()));
            tvStopPowerSetting.setText(controlSettingData.getStopPowerRate() + "%");
            tvScreenBacklightSetting.setText(controlSettingData.getScreenBacklightRate() + "%");
            tvKeyToneSetting.setText(controlSettingData.getKeyTone() + "%");
            // The raw value is passed through Util.div with 10 and 1 decimal place, then 145 is
            // added, so a Util.div result of 10.5 is shown as "155.5V".
            tvPMaxChargeVolSetting.setText((Util.div(controlSettingData.getMaxChargeVol(), 10.0F, 1) + 145.0F) + "V");
            tvPBrakeSetting.setText(controlSettingData.getBrakePressureAlarm() + "%");
            tvUnit.setText(controlSettingData.isMiUnit() ? "mi" : "km");

            // Volume uses the same Util.div step as the charge voltage, but with no offset before
            // the percent sign.
            tvVol.setText(Util.div(controlSettingData.getVol(), 10.0F, 1) + "%");
            // On the first call these run before initSwitchListener attaches listeners, so no
            // command is sent for them.
            switcherLowVolMode.setChecked(controlSettingData.isLowVolMode());
            switcherTransportMode.setChecked(controlSettingData.isTransportMode());
            switcherHighSpeedMode.setChecked(controlSettingData.isHighSpeedMode());
            switchUnit.setChecked(controlSettingData.isMiUnit());
        }
        // Called even when data is null, so the switches still get their listeners.
        initSwitchListener();
    }


    /**
     * Builds an 18-byte frame. It holds a four-byte header shared by all four senders, a command
     * byte (22 here), then 1 and 0x02, filler bytes of -128, and the switch value last at index
     * 17.
     */
    private void sendTransportCmd(byte value) {
        byte[] bytes = new byte[]{
                76, 100, 65, 112,
                22, 1,
                0x02, -128, -128, -128,
                -128, -128, -128, -128,
                -128, -128, -128, value};
        BtManager.getInstance().sendBytesData(bytes);
    }

    /**
     * Same frame shape with command byte 25; the frame is 21 bytes long, so the value sits at
     * index 20.
     */
    private void sendLowVolCmd(byte value) {
        byte[] bytes = new byte[]{
                76, 100, 65, 112,
                25, 1,
                0x02, -128, -128, -128,
                -128, -128, -128, -128,
                -128, -128, -128, -128,
                -128, -128, value};
        BtManager.getInstance().sendBytesData(bytes);
    }

    /**
     * Command byte 26 and a 22-byte frame with the value at index 21. Across all four senders, the
     * value's index equals the command byte minus 5.
     */
    private void sendHighSpeedCmd(byte value) {
        byte[] bytes = new byte[]{
                76, 100, 65, 112,
                26, 1,
                0x02, -128, -128, -128,
                -128, -128, -128, -128,
                -128, -128, -128, -128,
                -128, -128, -128, value};
        BtManager.getInstance().sendBytesData(bytes);
    }

    /**
     * Command byte 23 and a 19-byte frame with the value at index 18, matching the
     * command-byte-minus-5 position of the other senders.
     */
    private void sendUnitCmd(byte value) {
        byte[] bytes = new byte[]{
                76, 100, 65, 112,
                23, 1,
                0x02, -128, -128, -128,
                -128, -128, -128, -128,
                -128, -128, -128, -128,
                value};
        BtManager.getInstance().sendBytesData(bytes);
    }


    /**
     * MAIN delivery keeps the view updates on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataReceive(DataUpdateEvent data) {
        // Only the base rows are refreshed here; control rows and their visibility wait for an
        // EBReceiveControlData event.
        initBaseData(data.getCarDataPackageInfo());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveControlData(EBReceiveControlData data) {
        // Reapplies visibility and values from the newly received control data; initSwitchListener
        // returns early on these later calls because its flag is already set.
        initControlData(data.controlSettingData);
    }
}
