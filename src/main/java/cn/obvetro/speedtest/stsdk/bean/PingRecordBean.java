/*
 * Times one ping by storing start and end timestamps and deriving their difference. Callers set
 * both ends first and then call computePingTime.
 */
package cn.obvetro.speedtest.stsdk.bean;

public class PingRecordBean implements Cloneable {

    private long startPing;
    private long endPing;
    private long pingTime;

    private boolean success;

    public void computePingTime() {
        // Valid only after both setters have run. Start 1000 and end 1045 give 45, while a missing
        // end leaves 0 - start, a negative number.
        pingTime = endPing - startPing;
    }

    public void setStartPing(long startPing) {
        this.startPing = startPing;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getStartPing() {
        return startPing;
    }

    public void setEndPing(long endPing) {
        this.endPing = endPing;
    }

    public long getEndPing() {
        return endPing;
    }

    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so both entry points share one implementation.
        return this.copy();
    }

    public long getPingTime() {
        return pingTime;
    }

    public boolean isSuccess() {
        return success;
    }

    public PingRecordBean copy() throws CloneNotSupportedException {
        // Object.clone copies field by field. All four fields are primitives, so the copy shares
        // no state with the original.
        return (PingRecordBean) super.clone();
    }

    @Override
    public String toString() {
        return "PingRecordBean{" +
                "mStartPing=" + startPing +
                ", mEndPing=" + endPing +
                ", mPingTime=" + pingTime +
                ", isSuccess=" + success +
                '}';
    }


}
