/*
 * Stand-in for the TV system SDK's ManufacturersManager (the panel maker's layer of the device, not
 * published): power mode and picture values kept in memory, and the names of the signal ports.
 */
package letv.utils.businessmanager.manager;

public class ManufacturersManager {
    private static final String[] SIGNAL_PORTS = {"ATV", "DTV", "AV", "YPBPR", "HDMI1", "HDMI2", "HDMI3", "VGA"};

    private static ManufacturersManager sInstance;

    private int mPowerMode;
    private int mBright = 50;
    private int mSharpness = 50;
    private int mConrast = 50;
    private int mSaturation = 50;
    private int mColorTemp;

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

    public synchronized int getBright() {
        return mBright;
    }

    public synchronized int getSharpness() {
        return mSharpness;
    }

    public synchronized int getConrast() {
        return mConrast;
    }

    public synchronized int getSaturation() {
        return mSaturation;
    }

    public synchronized int getColorTemp() {
        return mColorTemp;
    }

    /** Name of the port with the given number, null for a number no port has. */
    public String getSingnalPortName(int type) {
        return type >= 0 && type < SIGNAL_PORTS.length ? SIGNAL_PORTS[type] : null;
    }
}
