/*
 * Tracks whether distances and speeds are shown in kilometres or miles and formats values for
 * display. initUnit() loads the saved choice, defaulting to km, and switchUnit() saves a new
 * choice and posts an OnUnitChangedEvent on the default EventBus so listeners can refresh. Both
 * methods fill the unit and label fields that the formatting methods read, so one of them must run
 * before formatting. Input values are taken as metric and converted with a 0.6214 factor when
 * miles are selected.
 */
package com.lordanor.leaperkim.utils;

import com.lordanor.leaperkim.bean.OnUnitChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class UnitManager {

    private String currentSpeedUnit;
    private String currentMeterUnit;
    private String currentUnit;

    private static UnitManager mInstance;

    private static final String SP_VALUE_UNIT_KM = "km";
    private static final String SP_VALUE_UNIT_MI = "mi";

    /**
     * Double-checked lazy creation of the single shared instance.
     */
    public static UnitManager getInstance() {
        if (mInstance == null) {
            synchronized (UnitManager.class) {
                if (mInstance == null) {
                    mInstance = new UnitManager();
                }
            }
        }
        return mInstance;
    }

    public void switchUnit(boolean isKm) {
        currentUnit = isKm ? SP_VALUE_UNIT_KM : SP_VALUE_UNIT_MI;
        // The choice is persisted under KEY_UNIT so that initUnit() restores it on the next start.
        AppDataManager.getInstance().setData(AppDataManager.KEY.KEY_UNIT, currentUnit);
        if (currentUnit.equals(SP_VALUE_UNIT_KM)) {
            currentMeterUnit = "km";
            currentSpeedUnit = "kph";
        } else {
            currentMeterUnit = "mi";
            currentSpeedUnit = "mph";
        }
        // Posted after the labels are updated, so subscribers reading the getters see the new
        // unit.
        EventBus.getDefault().post(new OnUnitChangedEvent(isKm));
    }

    public String getCurrentSpeedUnit() {
        return currentSpeedUnit;
    }

    public void initUnit() {
        currentUnit = AppDataManager.getInstance().getString(AppDataManager.KEY.KEY_UNIT, SP_VALUE_UNIT_KM);
        if (currentUnit.equals(SP_VALUE_UNIT_KM)) {
            currentMeterUnit = "km";
            currentSpeedUnit = "kph";
        } else {
            currentMeterUnit = "mi";
            currentSpeedUnit = "mph";
        }
    }

    public boolean isKMUnit() {
        // Before initUnit() or switchUnit() has run, the unit counts as miles.
        if (currentUnit == null) return false;
        return currentUnit.equals(SP_VALUE_UNIT_KM);
    }

    public String getShowMiles(float km) {
        if (isKMUnit()) {
            return km + currentMeterUnit;
        } else return Util.getFormatFloat(Util.mul(km, 0.6214F)) + currentMeterUnit;
    }

    public String getShowSpeed(float speed) {
        if (isKMUnit()) {
            return speed + currentSpeedUnit;
        } else return Util.getFormatFloat(Util.mul(speed, 0.6214F)) + currentSpeedUnit;
    }

    public String getShowSpeedWithoutUnit(float speed) {
        if (isKMUnit()) {
            return speed + "";
        } else return Util.getFormatFloat(Util.mul(speed, 0.6214F)) + "";
    }

}
