// Stand-in for the Baidu location SDK's client options (not served by any registry). A scan span
// under 1000 ms asks for one location, 1000 ms and more for continuous locations at that interval.
// The mode, coordinate type and notify flag change nothing here: the fixes are the host's own.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;
    boolean openGps;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean notify) {
    }
}
