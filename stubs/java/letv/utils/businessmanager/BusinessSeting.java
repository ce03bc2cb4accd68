/*
 * Stand-in for the TV system SDK's business configuration record (the device's own system layer,
 * not published).
 */
package letv.utils.businessmanager;

public class BusinessSeting {
    /** 1 when the system may install the on-TV app's update package. */
    public int InstallOntvApk;
}
