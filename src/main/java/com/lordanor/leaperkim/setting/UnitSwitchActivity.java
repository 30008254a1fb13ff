/*
 * Lets the user switch between kilometres and miles. Tapping the row for the unit not in use
 * stores the choice through UnitManager, moves the check mark and sends a fixed Bluetooth frame
 * whose last byte carries the new unit. The check marks are always read back from UnitManager
 * rather than from the tapped row.
 */
package com.lordanor.leaperkim.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lordanor.leaperkim.BaseActivity;
import com.lordanor.leaperkim.R;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.UnitManager;

public class UnitSwitchActivity extends BaseActivity {

    ImageView imgKMCheck;
    ImageView imgMileCheck;

    View layoutkm;
    View layoutMile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_unit_switch);
        imgKMCheck = findViewById(R.id.img_km_select);
        imgMileCheck = findViewById(R.id.img_mi_select);
        layoutkm=findViewById(R.id.layout_km);
        layoutMile=findViewById(R.id.layout_mile);

        // Exactly one check mark is visible; which one comes from the unit stored when the screen
        // opens.
        imgKMCheck.setVisibility(UnitManager.getInstance().isKMUnit() ? View.VISIBLE : View.GONE);
        imgMileCheck.setVisibility(UnitManager.getInstance().isKMUnit() ? View.GONE : View.VISIBLE);
        layoutkm.setOnClickListener(v -> {
            // Tapping the unit already in use does nothing, so no repeated frame is sent.
            if (!UnitManager.getInstance().isKMUnit()) {
                updateUnit(true);
            }
        });
        layoutMile.setOnClickListener(v -> {
            if (UnitManager.getInstance().isKMUnit()) {
                updateUnit(false);
            }
        });
        findViewById(R.id.img_back).setOnClickListener(v -> finish());

    }

    private void updateUnit(boolean isKM) {
        UnitManager.getInstance().switchUnit(isKM);
        imgKMCheck.setVisibility(UnitManager.getInstance().isKMUnit() ? View.VISIBLE : View.GONE);
        imgMileCheck.setVisibility(UnitManager.getInstance().isKMUnit() ? View.GONE : View.VISIBLE);
        // The frame encodes miles, so the flag is inverted: a tap on the km row sends a last byte
        // of 0.
        sendUnitCmd(!isKM);
    }

    /**
     * 发送单位指令
     */
    private void sendUnitCmd(boolean isMile) {
        // Only the final byte varies, 1 for miles and 0 for kilometres; every earlier byte is sent
        // unchanged.
        byte[] data = new byte[]{76, 100, 65, 112, 23, 1, 2, -128, -128, -128, -128, -128, -128, -128, -128, -128, -128, -128, (byte) (isMile ? 1 : 0)};
        BtManager.getInstance().sendBytesData(data);
    }


}
