/*
 * Collects one battery group's readings, which arrive in parts: three slices of cell voltages
 * (1–15, 16–30, 31–36), the current, and temperatures. Each voltage-slice setter and setCurrent
 * also raise a matching flag. isFilled is true only once all four flags are up. Only then does
 * culAfterFilled derive min, max, spread, total, average and power. clear lowers the flags so the
 * next round of parts must all arrive again before anything is recalculated.
 */
package com.lordanor.leaperkim.bean;

import com.lordanor.leaperkim.utils.Util;

public class BatteryGroupBean {

    private boolean left = false;
    private float maxVol;

    private float minVol;
    private float totalVol;
    private float maxMinusMinVol;
    private float power;
    private float averageVol;
    private float[] vol1To15;

    private float[] vol16To30;
    private float[] vol31To36;
    private float[] temp0To6;
    private float current;

    /**
     * These four flags are raised by their data setters and lowered by clear or by the plain flag
     * setters. The temperature array has no flag and does not count toward isFilled.
     */
    private boolean vol1To15Marked = false;
    private boolean vol16To30Marked = false;
    private boolean vol31To36Marked = false;
    private boolean currentMarked = false;

    public BatteryGroupBean(boolean left){
        this.left = left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public boolean isLeft() {
        return left;
    }

    /**
     * Does nothing until all four parts are marked, so a partly received update never overwrites
     * the last results. Example with cells 3.9, 4.0, 4.1, 3.8: min 3.8, max 4.1, spread 0.3, total
     * 15.8, average 3.95, and power is current × 15.8.
     */
    public void culAfterFilled() {
        if (isFilled()) {
            float[] vol1To36s = getVol1To36();
            // Seeding min and max from element 0 requires at least one cell. With all three slices
            // empty, this line throws ArrayIndexOutOfBoundsException.
            float minTemp = vol1To36s[0];
            float maxTemp = vol1To36s[0];
            float totalVol = 0;
            int length = vol1To36s.length;

            for (int i = 0; i < length; i++) {
                if (vol1To36s[i] < minTemp) {
                    minTemp = vol1To36s[i];
                }
                if (vol1To36s[i] > maxTemp) {
                    maxTemp = vol1To36s[i];
                }
                totalVol = Util.add(totalVol, vol1To36s[i]);
            }

            setMinVol(minTemp);
            setMaxVol(maxTemp);
            setMaxMinusMinVol(Util.sub(maxTemp, minTemp));
            setTotalVol(totalVol);
            setAverageVol(Util.div(totalVol, length, 3));

            // Reads the current already stored by setCurrent, which isFilled guarantees was
            // called, and multiplies it by the total computed just above.
            setPower(Util.mul(getCurrent(), getTotalVol()));
        }
    }

    /**
     * Only lowers the flags. The arrays, current and derived values stay readable until they are
     * replaced.
     */
    public void clear() {
        setVol1To15Marked(false);
        setVol16To30Marked(false);
        setVol31To36Marked(false);
        setCurrentMarked(false);
    }

    public boolean isFilled() {
        return vol1To15Marked && vol16To30Marked && vol31To36Marked && currentMarked;
    }


    /**
     * Builds a new array on each call, in the order 1–15, then 16–30, then 31–36. It throws
     * NullPointerException if any slice was never set, or was set to null, because the setters
     * mark a slice even when given null.
     */
    public float[] getVol1To36() {
        float[] newArray = new float[vol1To15.length + vol16To30.length+vol31To36.length];
        System.arraycopy(vol1To15, 0, newArray, 0, vol1To15.length);
        System.arraycopy(vol16To30, 0, newArray, vol1To15.length, vol16To30.length);
        System.arraycopy(vol31To36, 0, newArray, vol1To15.length + vol16To30.length, vol31To36.length);
        return newArray;
    }

    public float getMaxVol() {
        return maxVol;
    }

    public void setMaxVol(float maxVol) {
        this.maxVol = maxVol;
    }

    public float getMinVol() {
        return minVol;
    }

    public void setMinVol(float minVol) {
        this.minVol = minVol;
    }

    public float getTotalVol() {
        return totalVol;
    }

    public void setTotalVol(float totalVol) {
        this.totalVol = totalVol;
    }

    public float getMaxMinusMinVol() {
        return maxMinusMinVol;
    }

    public void setMaxMinusMinVol(float diffVol) {
        this.maxMinusMinVol = diffVol;
    }

    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
    }

    public float getAverageVol() {
        return averageVol;
    }

    public void setAverageVol(float averageVol) {
        this.averageVol = averageVol;
    }

    public float getCurrent() {
        return current;
    }

    public void setCurrent(float current) {
        this.current = current;
        currentMarked = true;
    }

    public float[] getVol1To15() {
        return vol1To15;
    }

    public void setVol1To15(float[] vol1To15) {
        this.vol1To15 = vol1To15;
        vol1To15Marked = true;
    }

    public float[] getVol16To30() {
        return vol16To30;
    }

    public void setVol16To30(float[] vol16To30) {
        this.vol16To30 = vol16To30;
        vol16To30Marked = true;
    }

    public float[] getVol31To36() {
        return vol31To36;
    }

    public void setVol31To36(float[] vol31To36) {
        this.vol31To36 = vol31To36;
        vol31To36Marked = true;
    }

    public float[] getTemp0To6() {
        return temp0To6;
    }

    /**
     * Stores the temperatures without raising any flag, so they take no part in isFilled or
     * culAfterFilled.
     */
    public void setTemp0To6(float[] temp0To6) {
        this.temp0To6 = temp0To6;
    }

    public boolean isVol1To15Marked() {
        return vol1To15Marked;
    }

    public void setVol1To15Marked(boolean vol1To15Marked) {
        this.vol1To15Marked = vol1To15Marked;
    }

    public boolean isVol16To30Marked() {
        return vol16To30Marked;
    }

    public void setVol16To30Marked(boolean vol16To30Marked) {
        this.vol16To30Marked = vol16To30Marked;
    }

    public boolean isVol31To36Marked() {
        return vol31To36Marked;
    }

    public void setVol31To36Marked(boolean vol31To36Marked) {
        this.vol31To36Marked = vol31To36Marked;
    }

    public boolean isCurrentMarked() {
        return currentMarked;
    }

    public void setCurrentMarked(boolean currentMarked) {
        this.currentMarked = currentMarked;
    }
}
