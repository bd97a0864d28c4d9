/*
 * Callback contract that delivers two results together in one onResult call.
 */
package cn.obvetro.speedtest.stsdk.bean;

public interface BiCallback<T, D> {

    void onResult(T t, D d);
}
