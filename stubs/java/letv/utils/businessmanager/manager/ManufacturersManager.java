/*
 * Stand-in for the TV system SDK's ManufacturersManager (the panel maker's layer of the device, not
 * published): power mode kept in memory, the panel's default picture values, and the names of the
 * signal ports.
 */
package letv.utils.businessmanager.manager;

public class ManufacturersManager {
    private static final String[] SIGNAL_PORTS = {"ATV", "DTV", "AV", "YPBPR", "HDMI1", "HDMI2", "HDMI3", "VGA"};

    private static ManufacturersManager sInstance;

    /** The picture values are not set through this layer, so they stay at the panel's defaults. */
    private static final int DEFAULT_PICTURE_VALUE = 50;

    private int mPowerMode;

    public static synchronized ManufacturersManager getInstance() {
        if (sInstance == null) {
            sInstance = new ManufacturersManager();
        }
        return sInstance;
    }

    public synchronized boolean setPowerMode(int mode) {
        mPowerMode = mode;
        return true;
    }

    public synchronized int getPowerMode() {
        return mPowerMode;
    }

    public int getBright() {
        return DEFAULT_PICTURE_VALUE;
    }

    public int getSharpness() {
        return DEFAULT_PICTURE_VALUE;
    }

    public int getConrast() {
        return DEFAULT_PICTURE_VALUE;
    }

    public int getSaturation() {
        return DEFAULT_PICTURE_VALUE;
    }

    public int getColorTemp() {
        return 0;
    }

    /** Name of the port with the given number, null for a number no port has. */
    public String getSingnalPortName(int type) {
        return type >= 0 && type < SIGNAL_PORTS.length ? SIGNAL_PORTS[type] : null;
    }
}
