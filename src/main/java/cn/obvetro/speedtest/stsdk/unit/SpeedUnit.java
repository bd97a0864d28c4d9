package cn.obvetro.speedtest.stsdk.unit;

/**
 * Rate units a caller can ask for; each holds how many bytes per second make one unit.
 */
public enum SpeedUnit {
    /**
     * Kbps and Mbps count decimal bits (1 Mbps = 125000 bytes/s). KBps and MBps count binary
     * bytes.
     */
    Bps(1), KBps(1024), MBps(1024 * 1024), Kbps(1000 / 8.0), Mbps(1000 * 1000 / 8.0);

    final double bytesPerSecond;

    SpeedUnit(double bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }
}
