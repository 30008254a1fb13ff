/*
 * Holds thirteen integer control settings, each starting at NoFunctionValue until a setter or copy
 * replaces it. copy overwrites every field from another instance. The is… helpers turn a raw
 * setting into a boolean by testing for exactly 1. Setters accept any int, so values outside the
 * meaningful range, or NoFunctionValue itself, can be stored again at any time.
 */
package com.lordanor.leaperkim.bean;

public class ControlSettingData {
    /**
     * A setting the car did not report. Every field below starts at this value.
     */
    public static final int NoFunctionValue = 128;

    /**
     * Comparing a getter's result with NoFunctionValue lets a caller tell a setting that was never
     * filled in from one that was.
     */
    private int pedalHardness = NoFunctionValue;
    private int stopSpeed = NoFunctionValue;
    private int stopPowerRate = NoFunctionValue;
    private int screenBacklightRate = NoFunctionValue;
    private int transportMode = NoFunctionValue;
    private int vol = NoFunctionValue;
    private int lowVolMode = NoFunctionValue;
    private int highSpeedMode = NoFunctionValue;
    private int keyTone = NoFunctionValue;
    private int maxChargeVol = NoFunctionValue;
    private int brakePressureAlarm = NoFunctionValue;
    private int gyro = NoFunctionValue;
    private int unit = NoFunctionValue;

    /**
     * Copies all thirteen fields one by one, sentinels included, so a setting missing in the
     * source becomes missing here as well. A null argument throws NullPointerException. A new
     * field stays stale after copy unless a line for it is added here.
     */
    public void copy(ControlSettingData controlSettingData) {
        pedalHardness = controlSettingData.pedalHardness ;
         stopSpeed = controlSettingData.stopSpeed ;
        stopPowerRate = controlSettingData.stopPowerRate ;
        screenBacklightRate = controlSettingData.screenBacklightRate ;
         transportMode = controlSettingData.transportMode ;
        vol = controlSettingData.vol ;
        lowVolMode = controlSettingData.lowVolMode ;
        highSpeedMode = controlSettingData.highSpeedMode ;
        keyTone = controlSettingData.keyTone ;
         maxChargeVol = controlSettingData.maxChargeVol ;
        brakePressureAlarm = controlSettingData.brakePressureAlarm ;
        gyro = controlSettingData.gyro ;
        unit = controlSettingData.unit ;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getUnit() {
        return unit;
    }

    /**
     * Only unit == 1 gives true. 0, the sentinel 128 and every other value give false.
     */
    public boolean isMiUnit(){
        return unit == 1;
    }

    public int getGyro() {
        return gyro;
    }

    public void setGyro(int gyro) {
        this.gyro = gyro;
    }

    /**
     * This helper and the two below use the same rule, so an unreported value (128) reads as false
     * rather than as an error.
     */
    public boolean isTransportMode() {
        return transportMode==1;
    }

    public boolean isLowVolMode() {
        return lowVolMode==1;
    }


    public boolean isHighSpeedMode() {
        return highSpeedMode==1;
    }

    public int getPedalHardness() {
        return pedalHardness;
    }

    public void setPedalHardness(int pedalHardness) {
        this.pedalHardness = pedalHardness;
    }

    public int getStopSpeed() {
        return stopSpeed;
    }

    public void setStopSpeed(int stopSpeed) {
        this.stopSpeed = stopSpeed;
    }

    public int getStopPowerRate() {
        return stopPowerRate;
    }

    public void setStopPowerRate(int stopPowerRate) {
        this.stopPowerRate = stopPowerRate;
    }

    public int getScreenBacklightRate() {
        return screenBacklightRate;
    }

    public void setScreenBacklightRate(int screenBacklightRate) {
        this.screenBacklightRate = screenBacklightRate;
    }

    public int getTransportMode() {
        return transportMode;
    }

    public void setTransportMode(int transportMode) {
        this.transportMode = transportMode;
    }

    public int getVol() {
        return vol;
    }

    public void setVol(int vol) {
        this.vol = vol;
    }

    public int getLowVolMode() {
        return lowVolMode;
    }

    public void setLowVolMode(int lowVolMode) {
        this.lowVolMode = lowVolMode;
    }

    public int getHighSpeedMode() {
        return highSpeedMode;
    }

    public void setHighSpeedMode(int highSpeedMode) {
        this.highSpeedMode = highSpeedMode;
    }

    public int getKeyTone() {
        return keyTone;
    }

    public void setKeyTone(int keyTone) {
        this.keyTone = keyTone;
    }

    public int getMaxChargeVol() {
        return maxChargeVol;
    }

    public void setMaxChargeVol(int maxChargeVol) {
        this.maxChargeVol = maxChargeVol;
    }

    public int getBrakePressureAlarm() {
        return brakePressureAlarm;
    }

    public void setBrakePressureAlarm(int brakePressureAlarm) {
        this.brakePressureAlarm = brakePressureAlarm;
    }
}
