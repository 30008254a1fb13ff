/*
 * Shows the settings menu and opens a sub-screen for each row. The upgrade row branches on
 * BtManager state: UpgradeActivity when data is arriving and the package info has a non-empty full
 * version code, otherwise SaveDeathCarActivity, which downloads and sends firmware itself. The
 * control and log rows appear at start only when BtManager is not in string-command mode. Later
 * EventBus notifications show or hide them as the mode changes.
 */
package com.lordanor.leaperkim.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordanor.leaperkim.BaseActivity;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.bean.EBNotifyCmdMode;
import com.lordanor.leaperkim.utils.AppDataManager;
import com.lordanor.leaperkim.utils.BtManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {

    private View layoutUpgeade;
    private View layputCarInfo;
    private View layoutLanguage;
    private View layoutGyo;
    private View layoutSetAlarm;
    private View layoutSetRideMode;

    private TextView tvAppVersion;
    private View layoutUnit;
    private View layoutClearBluetooth;
    private View layoutLog;
    private View layoutCarControl;
    private View layoutSetSafeAngle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting);

        layoutUpgeade = findViewById(R.id.layout_upgrade);
        layputCarInfo = findViewById(R.id.layout_car_info);
        layoutLanguage = findViewById(R.id.layout_language);
        layoutGyo = findViewById(R.id.layout_gro);
        layoutSetAlarm = findViewById(R.id.layout_set_alarm_speed);
        layoutSetRideMode = findViewById(R.id.layout_ride_mode);
        layoutUnit = findViewById(R.id.layout_unit);
        tvAppVersion = findViewById(R.id.tv_app_version);
        layoutClearBluetooth = findViewById(R.id.layout_clear_bluetooth);
        layoutLog = findViewById(R.id.layout_log);
        layoutCarControl = findViewById(R.id.layout_car_control);
        layoutSetSafeAngle = findViewById(R.id.layout_set_safe_angle);
        // The version label is a fixed string, not read from package metadata.
        tvAppVersion.setText("APP : V1.4.1");
        layoutUpgeade.setOnClickListener(view -> {
            // All three conditions must hold. For example, data arriving but an empty full version
            // code still opens SaveDeathCarActivity.
            if (BtManager.getInstance().isReceivingData() && BtManager.getInstance().getCarDataPackageInfo() != null
                    && !TextUtils.isEmpty(BtManager.getInstance().getCarDataPackageInfo().getFullVersionCode())) {
                startActivity(new Intent(this, UpgradeActivity.class));

            } else {
                startActivity(new Intent(this, SaveDeathCarActivity.class));
            }
        });
        layputCarInfo.setOnClickListener(view -> {
            startActivity(new Intent(this, CarInfoActivity.class));
        });
        layoutLanguage.setOnClickListener(view -> {
            startActivity(new Intent(this, LanguageActivity.class));
        });

        layoutUnit.setOnClickListener(view -> {
            startActivity(new Intent(this, UnitSwitchActivity.class));
        });
        layoutGyo.setOnClickListener(view -> {
            startActivity(new Intent(this, SetAngelActivity.class));
        });
        layoutSetAlarm.setOnClickListener(view -> {
            startActivity(new Intent(this, SetAlarmSpeedActivity.class));
        });
        layoutSetSafeAngle.setOnClickListener(view -> {
            startActivity(new Intent(this, SetFallProtectionAngleActivity.class));
        });
        layoutSetRideMode.setOnClickListener(view -> {
            startActivity(new Intent(this, SetRideModeActivity.class));
        });
        layoutLog.setOnClickListener(view -> {
            startActivity(new Intent(this, LogUploadActivity.class));
        });
        layoutCarControl.setOnClickListener(view -> {
            startActivity(new Intent(this, ControlActivity.class));
        });

        findViewById(R.id.img_back).setOnClickListener(view -> finish());
        layoutClearBluetooth.setOnClickListener(view -> {
            // Removes the saved last-connected address first, then asks BtManager to disconnect
            // and clear.
            AppDataManager.getInstance().remove(AppDataManager.KEY.LAST_CONNECTED_DEVICES_ADDRESSS);
            BtManager.getInstance().disconnectAndClear();
        });

        // In string-command mode at start, both rows keep the visibility set in the layout until
        // an EBNotifyCmdMode event arrives.
        if (!BtManager.getInstance().isStrCmdMode()){
            layoutCarControl.setVisibility(View.VISIBLE);
            layoutLog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread and hides both rows when the event reports string-command mode,
     * showing them otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEBNotifyCmdMode(EBNotifyCmdMode ebNotifyCmdMode){
        if (ebNotifyCmdMode.strCmdMode){
            layoutCarControl.setVisibility(View.GONE);
            layoutLog.setVisibility(View.GONE);
        }else {
            layoutCarControl.setVisibility(View.VISIBLE);
            layoutLog.setVisibility(View.VISIBLE);
        }
    }
}
