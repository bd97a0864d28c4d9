/*
 * Holds the outcome of one ping measurement: either latency, jitter and packet-loss figures, or a
 * success flag with an exception. Neither constructor fills both groups, so the other group keeps
 * its defaults of zero, false or null.
 */
package cn.obvetro.speedtest.stsdk.bean;

public class PingData implements PingResult {
    private boolean success;
    private float ping;
    private float jitter;
    private float pckLoss;
    private Exception errorExp;

    public PingData() {
    }

    /**
     * success stays false here, so a caller reporting a good measurement has to call
     * setSuccess(true) itself.
     */
    public PingData(float ping, float jitter, float pckLoss) {
        this.ping = ping;
        this.jitter = jitter;
        this.pckLoss = pckLoss;
    }

    public PingData(boolean success, Exception errorExp) {
        this.success = success;
        this.errorExp = errorExp;
    }

    public Exception getErrorExp() {
        return errorExp;
    }

    public float getJitter() {
        return jitter;
    }

    public float getPckLoss() {
        return pckLoss;
    }

    public float getPing() {
        return ping;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setErrorExp(Exception errorExp) {
        this.errorExp = errorExp;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "PingData{" +
                "ping=" + ping +
                ", jitter=" + jitter +
                ", pckLoss=" + pckLoss +
                ", success=" + success +
                ", errorExp=" + errorExp +
                '}';
    }

}
