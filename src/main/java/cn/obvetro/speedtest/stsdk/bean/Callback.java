/*
 * Callback contract that hands a single typed result to onResult.
 */
package cn.obvetro.speedtest.stsdk.bean;

public interface Callback<T> {

    void onResult(T t);

}
