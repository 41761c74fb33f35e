/*
 * Holds one permission name as a compile-time string constant.
 */
package com.lansano.fly;

public final class Manifest {
  public static final class permission {
    public static final String fly = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.hit.fly";
  }
}
