// Stand-in for the Baidu location SDK's LocationClientOption: how a LocationClient locates. Only
// whether the address is wanted matters here; GPS, coordinate type and interval have no effect.
package com.baidu.location;

public class LocationClientOption {
    private boolean isNeedAddress = false;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    boolean isNeedAddress() {
        return isNeedAddress;
    }
}
