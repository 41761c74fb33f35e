// Stand-in for the QQ SDK's Constants: the request codes of QQ's share screens.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_QQ_SHARE = 11102;
    public static final int REQUEST_QZONE_SHARE = 11103;
}
