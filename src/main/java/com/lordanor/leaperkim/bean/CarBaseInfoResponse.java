package com.lordanor.leaperkim.bean;

import java.util.List;

/**
 * The whole car config: its version and the car types, highest sNum first.
 */
public class CarBaseInfoResponse {
    private int version;
    private List<CarBaseInfo> data;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<CarBaseInfo> getData() {
        return data;
    }

    public void setData(List<CarBaseInfo> data) {
        this.data = data;
    }
}
