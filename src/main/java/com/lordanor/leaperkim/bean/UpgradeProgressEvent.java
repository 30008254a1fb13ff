package com.lordanor.leaperkim.bean;

/**
 * Percentage of a firmware file written to the wheel, 0..100.
 */
public class UpgradeProgressEvent {
    private final int progress;

    public UpgradeProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
