/*
 * Shows details of the connected vehicle, read from the BtManager singleton: the model name and
 * image, found through CarDataManager by hardware version, plus the full firmware version, the
 * connection address and the selected device name. Each field is filled only when BtManager
 * returns a non-null source, so missing data leaves the layout's default text in place. A hidden
 * five-tap gesture on the model image opens EditUpgradeActivity.
 */
package com.lordanor.leaperkim.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TextView;

import com.lordanor.leaperkim.BaseActivity;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.bean.CarBaseInfo;
import com.lordanor.leaperkim.bean.CarDataPackageInfo;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.CarDataManager;
import com.lordanor.leaperkim.view.MyImageView;

public class CarInfoActivity extends BaseActivity {
    TextView tvCarType;
    TextView tvCarVersion;
    TextView tvCarMac;
    TextView tvCarSerialNumber;
    MyImageView imgCarType;
    /**
     * Holds the uptimes of the last five taps, oldest at index 0; it starts all zero.
     */
    long[] mHits = new long[5];
    /**
     * Wall-clock time of the last editor launch, used to space out repeated launches.
     */
    private long lastSuccessTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_car_info);
        tvCarType = findViewById(R.id.tv_car_type);
        tvCarVersion = findViewById(R.id.tv_car_soft_version);
        tvCarSerialNumber = findViewById(R.id.tv_car_serial_num);
        tvCarMac = findViewById(R.id.tv_car_mac);
        imgCarType = findViewById(R.id.img_car_type);
        findViewById(R.id.img_back).setOnClickListener(view -> finish());
        if (BtManager.getInstance().getCarDataPackageInfo() != null) {
            CarDataPackageInfo carDataPackageInfo = BtManager.getInstance().getCarDataPackageInfo();
            initCarType(carDataPackageInfo);
            tvCarVersion.setText(carDataPackageInfo.getFullVersionCode());
        }
        if (BtManager.getInstance().getConnectAddress() != null) {
            tvCarMac.setText(BtManager.getInstance().getConnectAddress());
        }
        if (BtManager.getInstance().getSelectDevice() != null) {
            tvCarSerialNumber.setText(BtManager.getInstance().getSelectDevice().getName());
        }
        // Five taps within 1.5 s open the upgrade editor
        imgCarType.setOnClickListener(view -> {
            // Shifts older taps left and stores the newest at the end. For example, taps at 0,
            // 300, 600, 900 and 1200 ms leave mHits[0]=0, which is within 1500 ms of 1200, so the
            // check passes.
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
            if (mHits[0] >= (SystemClock.uptimeMillis() - 1500)) {
                // A sixth quick tap would satisfy the window again; this requires at least 500 ms
                // between editor launches.
                if (System.currentTimeMillis() - lastSuccessTime > 500) {
                    lastSuccessTime = System.currentTimeMillis();
                    startActivity(new Intent(this, EditUpgradeActivity.class));
                }
            }
        });
    }


    /**
     * When no CarBaseInfo matches the hardware version, shows "UNKNOWN" with a bundled drawable
     * and returns early; otherwise it shows the info's name and loads its image URL.
     */
    private void initCarType(CarDataPackageInfo carDataPackageInfo) {
        String hardVersion = carDataPackageInfo.getHardwareVersionCode();
        CarBaseInfo carBaseInfo = CarDataManager.getInstance().getCarInfoByHardVersion(hardVersion);
        if (carBaseInfo == null) {
            tvCarType.setText("UNKNOWN");
            imgCarType.setImageResource(R.drawable.img_patton2);
            return;
        }
        tvCarType.setText(carBaseInfo.getName());
        imgCarType.loadImage(carBaseInfo.getImgUrl());
    }
}
