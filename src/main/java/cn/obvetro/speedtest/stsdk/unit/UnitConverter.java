package cn.obvetro.speedtest.stsdk.unit;

/**
 * Turns a rate in bytes per second into a SpeedUnit; the default unit is Mbps.
 */
public class UnitConverter {

    public static double convert(SpeedUnit unit, double bytesPerSecond) {
        // 250000 bytes/s gives 2.0 Mbps, or about 244.1 KBps.
        return bytesPerSecond / unit.bytesPerSecond;
    }

    public static double convertDefault(double bytesPerSecond) {
        return convert(SpeedUnit.Mbps, bytesPerSecond);
    }
}
