/*
 * Common response shape: a return code, a message and a payload.
 */
package com.brivarex.k.dpcs.res;

public class Res {
    /**
     * Boxed, so it stays null when parsing fails before rtn is read.
     */
    public Integer rtn;
    public String msg;
    public ResData data;
}
