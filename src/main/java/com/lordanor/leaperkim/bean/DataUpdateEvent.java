/*
 * Wraps one CarDataPackageInfo given at construction and returns that same object, not a copy.
 */
package com.lordanor.leaperkim.bean;

public class DataUpdateEvent {
    private CarDataPackageInfo carDataPackageInfo;

    public DataUpdateEvent(CarDataPackageInfo carDataPackageInfo) {
        this.carDataPackageInfo = carDataPackageInfo;
    }

    public CarDataPackageInfo getCarDataPackageInfo() {
        return carDataPackageInfo;
    }
}
