/*
 * Records one measured slice of transferred bytes and its duration, derives a bytes-per-second
 * rate from them, and orders slices by that rate with the fastest first.
 */
package cn.obvetro.speedtest.stsdk.bean;

/**
 * Description: // 一个分片数据量
 */
public class DataSlice implements Comparable{

    // 数据量（字节）
    private long mDataByte = 0;

    // 数据耗时（毫秒）
    private long mTimeInterval = -1;

    // 计算后的单位是（byte/s）
    private double mRate = 0.0;

    // default constructor
    public DataSlice() {
    }

    /**
     * The rate stays 0.0 until calculateRate is called; this constructor does not compute it.
     */
    public DataSlice(long mDataByte, long timeInterval) {
        this.mDataByte = mDataByte;
        this.mTimeInterval = timeInterval;
    }

    /**
     * Sorts by descending rate. Comparing a slice at 5.0 with one at 3.0 returns -1, so the 5.0
     * slice comes first in a sorted list.
     */
    public int compareRate(DataSlice o) {
        if (this.mRate == o.mRate) return 0;

        if (this.mRate > o.mRate) return -1;
        else return 1;
    }

    public long getDataByte() {
        return mDataByte;
    }

    public void setRate(double rate) {
        mRate = rate;
    }

    public void setDataByte(long dataByte) {
        mDataByte = dataByte;
    }

    public long getTimeInterval() {
        return mTimeInterval;
    }

    public void setTimeInterval(long timeInterval) {
        mTimeInterval = timeInterval;
    }

    public double getRate() {
        return mRate;
    }

    @Override
    public int compareTo(Object o) {
        // The cast makes comparison with anything other than a DataSlice throw ClassCastException.
        return this.compareRate((DataSlice) o);
    }

    // Byte/s （8b = 1B）
    public void calculateRate() {
        // The interval is in milliseconds, so 2000 bytes over 500 ms gives 2000 / 0.5 = 4000
        // bytes/s. The default interval of -1 gives a negative rate, and 0 gives Infinity, or NaN
        // when bytes are also 0.
        mRate = mDataByte / (mTimeInterval / 1000.0);
    }

    @Override
    public String toString() {
        return "DataSlice{" +
                "mDataByte=" + mDataByte +
                ", mTimeInterval=" + mTimeInterval +
                ", mRate=" + mRate +
                '}'+'\n';
    }

}
