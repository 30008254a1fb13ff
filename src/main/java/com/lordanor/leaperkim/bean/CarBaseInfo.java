/*
 * Plain holder for one car type's settings, filled through its setters and read back through its
 * getters. The car config response keeps a list of these, and a car type is picked from that list
 * by its hardware version. The fields are independent: no setter checks or changes another field.
 * A field that was never set keeps the Java default, which is null for the strings and the list, 0
 * for sNum and false for the flag.
 */
package com.lordanor.leaperkim.bean;

import java.util.List;

/**
 * One car type of the remote config, as CarDataManager.parseResponse fills it.
 */
public class CarBaseInfo {
    private String name;
    /**
     * Orders the car types in the config, whose list runs from the highest sNum down.
     */
    private int sNum;
    private String gifUrl;
    private boolean continuousSoftHardSet;
    private String sysVol;
    /**
     * Lookup key for a car type: the tests resolve the hardware version "0012" to its car name.
     */
    private String hardwareVersion;
    private String imgUrl;
    /**
     * Kept as the list reference it was given; nothing here copies or checks it.
     */
    private List<Integer> volToBattery;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getsNum() {
        return sNum;
    }

    public void setsNum(int sNum) {
        this.sNum = sNum;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public boolean isContinuousSoftHardSet() {
        return continuousSoftHardSet;
    }

    public void setContinuousSoftHardSet(boolean continuousSoftHardSet) {
        this.continuousSoftHardSet = continuousSoftHardSet;
    }

    public void setSysVol(String sysVol) {
        this.sysVol = sysVol;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public List<Integer> getVolToBattery() {
        return volToBattery;
    }

    public void setVolToBattery(List<Integer> volToBattery) {
        this.volToBattery = volToBattery;
    }
}
