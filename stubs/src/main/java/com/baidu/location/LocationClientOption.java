/* Stand-in for the Baidu location SDK: the settings of a LocationClient; only the scan span changes what
 * the stand-in does. */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
    }

    /**
     * Ignored here, so fixes keep Android's own coordinates rather than the Baidu coordinate type
     * asked for.
     */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes; below 1000 the client reports once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }
}
