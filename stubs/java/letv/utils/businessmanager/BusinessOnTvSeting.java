/*
 * Stand-in for the TV system SDK's on-TV configuration record (the device's own system layer,
 * not published).
 */
package letv.utils.businessmanager;

public class BusinessOnTvSeting {
    /** Live signal type, named by ManufacturersManager.getSingnalPortName. */
    public int onTv_LiveType;
}
