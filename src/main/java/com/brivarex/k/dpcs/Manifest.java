/*
 * Exposes the full name of a custom permission under this package as a compile-time constant.
 */
package com.brivarex.k.dpcs;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.brivarex.k.dpcs.permission.JPUSH_MESSAGE";
  }
}
