// Stand-in for the Baidu push SDK's PushConstants: the login type that startWork takes.
package com.baidu.android.pushservice;

public class PushConstants {

    public static final int LOGIN_TYPE_API_KEY = 0;
}
