/*
 * Stand-in for the TV system SDK's update record of the on-TV app (the device's own system layer,
 * not published).
 */
package letv.utils.businessmanager;

public class UpdateInfo {
    public int update_status;
    public int update_type;
    public String update_md5;
    public String update_package;
    public String update_path;
}
