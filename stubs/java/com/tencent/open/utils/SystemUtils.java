// Stand-in for the QQ SDK's SystemUtils: there is no QQ app here; the stand-in QQ services answer
// in its place, so QQ counts as installed unless the system property "fly.qq.installed" is "false".
package com.tencent.open.utils;

import android.content.Context;

public class SystemUtils {
    public static boolean checkMobileQQ(Context context) {
        return !"false".equals(System.getProperty("fly.qq.installed"));
    }
}
