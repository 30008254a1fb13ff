/*
 * Holds one snapshot of vehicle readings and settings as plain fields: voltage, speed, distances,
 * two currents, temperature, modes, speed limits, version strings, battery level and power. Every
 * member is a getter or setter with no checks, except isCharging, which derives a boolean from
 * chargeMode. Numeric fields start at 0 and strings at null until a setter is called, so a partly
 * filled instance reports zeros for anything not yet set. No units or ranges are enforced here.
 * Values are kept exactly as the caller passes them.
 */
package com.lordanor.leaperkim.bean;

public class CarDataPackageInfo {
    private float voltage;
    private float speed;

    private float shortMeter;
    private float totalMeter;
    private float current;
    private float temperature;
    private float shutDownTime;
    private int chargeMode;
    private float dangerSpeed;
    private float stopSpeed;
    /**
     * The three version strings are independent. Nothing here builds fullVersionCode from the
     * hardware and software codes.
     */
    private String hardwareVersionCode;
    private String softwareVersionCode;
    private int rideMode;
    private int carPose;
    private String fullVersionCode;

    private int battery;

    private float power;

    public int getOutPut() {
        return outPut;
    }

    public void setBatteryTempMode(int mode){
        batteryTempMode = mode;
    }

    public int getBatteryTempMode(){
        return batteryTempMode;
    }

    public void setOutPut(int outPut) {
        this.outPut = outPut;
    }

    /**
     * Declared below the accessors that use it. Java lets method bodies refer to fields declared
     * later in the class.
     */
    private int outPut;

    private int batteryTempMode;

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getBattery() {
        return battery;
    }

    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
    }

    /**
     * Stored separately from current. Each field has its own setter, and nothing in this class
     * links the two values.
     */
    private float mechineCurrent;

    public void setMechineCurrent(float mechineCurrent) {
        this.mechineCurrent = mechineCurrent;
    }

    public float getMechineCurrent() {
        return mechineCurrent;
    }

    public String getFullVersionCode(){
        return fullVersionCode;
    }

    public void setFullVersionCode(String fullVersionCode) {
        this.fullVersionCode = fullVersionCode;
    }

    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getShortMeter() {
        return shortMeter;
    }

    public void setShortMeter(float shortMeter) {
        this.shortMeter = shortMeter;
    }

    public float getTotalMeter() {
        return totalMeter;
    }

    public void setTotalMeter(float totalMeter) {
        this.totalMeter = totalMeter;
    }

    public float getCurrent() {
        return current;
    }

    public void setCurrent(float current) {
        this.current = current;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getShutDownTime() {
        return shutDownTime;
    }

    public void setShutDownTime(float shutDownTime) {
        this.shutDownTime = shutDownTime;
    }

    public int getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(int chargeMode) {
        this.chargeMode = chargeMode;
    }

    /**
     * Any chargeMode above zero counts as charging: 2 gives true, while 0 or a negative value
     * gives false.
     */
    public boolean isCharging() {
        return chargeMode>0;
    }

    /**
     * dangerSpeed and stopSpeed are set independently. No order between the two is checked.
     */
    public void setDangerSpeed(float dangerSpeed) {
        this.dangerSpeed = dangerSpeed;
    }

    public float getDangerSpeed() {
        return dangerSpeed;
    }

    public void setStopSpeed(float stopSpeed) {
        this.stopSpeed = stopSpeed;
    }

    public float getStopSpeed() {
        return stopSpeed;
    }

    public String getHardwareVersionCode() {
        return hardwareVersionCode;
    }

    public void setHardwareVersionCode(String hardwareVersionCode) {
        this.hardwareVersionCode = hardwareVersionCode;
    }

    public String getSoftwareVersionCode() {
        return softwareVersionCode;
    }

    public void setSoftwareVersionCode(String softwareVersionCode) {
        this.softwareVersionCode = softwareVersionCode;
    }

    public int getRideMode() {
        return rideMode;
    }

    public void setRideMode(int rideMode) {
        this.rideMode = rideMode;
    }

    public int getCarPose() {
        return carPose;
    }

    public void setCarPose(int carPose) {
        this.carPose = carPose;
    }
}
