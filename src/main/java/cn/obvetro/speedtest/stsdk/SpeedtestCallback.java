package cn.obvetro.speedtest.stsdk;

/**
 *  测速回调
 */
public interface SpeedtestCallback {
    // 测速开始时候
    void onStart();
    // 测速结束的时候
    void onEnd(double value);
    // 测试过程中
    void onProcess(double process);
    // 发生错误的时候
    void onError(Throwable e);
}
