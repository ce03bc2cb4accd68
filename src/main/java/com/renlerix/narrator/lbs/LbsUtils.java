/*
 * Opens driving directions to a destination in the first map app found installed, trying Baidu
 * Map, then Gaode, then Tencent Map, and finally Baidu's web directions page in a browser. Each of
 * the first three methods checks its package, builds that app's scheme URI and starts an activity;
 * if the package is missing it passes all its arguments to the next method in the chain. Two
 * private helpers move a coordinate pair between the Baidu and Gaode frames, running one
 * offset-and-polar formula in opposite directions.
 */
package com.renlerix.narrator.lbs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.renlerix.narrator.utils.AppUtils;

import java.net.URISyntaxException;

public class LbsUtils {
    private static final String TAG = "LbsUtils";

    /**
     * 检查app是否安装
     */
    public static boolean isInstallPackage(Context context, String packageName) {
        // Asks the PackageManager, which sees the packages named in the manifest's <queries>; the
        // argument is a package name, not a URI.
        return AppUtils.isInstalled(context, packageName);
    }

    /**
     * 百度导航
     */
    public static void navigateByBaidu(Context context, double fromLat, double fromLon, double toLat, double toLon, String toName) {
        Log.i(TAG, " navigate to " + toName);

        // Only URISyntaxException is caught here, so a failure from startActivity leaves this
        // method uncaught.
        try {
            // A missing app is not an error: control falls through to Gaode, then Tencent, then
            // the web page.
            if (isInstallPackage(context, "com.baidu.BaiduMap")) {
                // An intent: URI whose #Intent part carries the bdapp scheme and the package. Both
                // origin and destination are passed as lat,lon pairs with a display name.
                String uri_str = "intent://map/direction?" +
                        "origin=latlng:" + fromLat + "," + fromLon + "|name:我的位置" +
                        "&destination=latlng:" + toLat + "," + toLon + "|name:" + toName +
                        "&mode=driving&src=ExampleCo|智慧导览#Intent;" +
                        "scheme=bdapp;package=com.baidu.BaiduMap;end";
                // Parses the whole intent: string. A malformed string throws URISyntaxException,
                // which is logged below and ends the chain with no fallback.
                Intent intent = Intent.getIntent(uri_str);//得到Intent对象
                context.startActivity(intent); //启动调用
                Log.i(TAG, " 使用百度地图客户端");
            } else {
                Log.e(TAG, " 没有安装百度地图客户端");
                navigateByGaode(context, fromLat, fromLon, toLat, toLon, toName);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            Log.e(TAG,  " 百度地图 URISyntaxException " + e.getMessage());
        }
    }

    /**
     * 高德导航
     */
    public static void navigateByGaode(Context context, double fromLat, double fromLon, double toLat, double toLon, String toName) {
        try {
            if (isInstallPackage(context, "com.autonavi.minimap")) {
                // The Gaode URI carries only the destination; the start is named in sname, and
                // fromLat/fromLon are not used.
                Intent intent = Intent.getIntent("androidamap://route?" +
                        "sourceApplication=智慧导览&sname=我的位置" +
                        "&dlat=" + toLat + "&dlon=" + toLon +
                        "&dname=" + toName + "&dev=0&m=0&t=2");
                context.startActivity(intent); //启动调用
                Log.i(TAG, " 使用高德地图客户端");
            } else {
                Log.e(TAG, " 没有安装高德地图客户端");
                navigateByTencent(context, fromLat, fromLon, toLat, toLon, toName);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            Log.e(TAG, " 高德地图 URISyntaxException " + e.getMessage());
        }

    }

    /**
     * 腾讯地图导航
     */
    public static void navigateByTencent(Context context, double fromLat, double fromLon, double toLat, double toLon, String toName) {
        try {
            if (isInstallPackage(context, "com.tencent.map")) {
                // Like Gaode, Tencent gets just the destination coordinate and name, with the
                // start named in from.
                Intent intent = Intent.getIntent("qqmap://map/routeplan?" +
                        "type=drive" +
                        "&from=我的位置" +
                        "&to=" + toName + "&tocoord=" + toLat + "," + toLon +
                        "&policy=1");
                context.startActivity(intent); //启动调用
                Log.i(TAG, " 使用腾讯地图客户端");
            } else {
                Log.e(TAG, " 没有安装腾讯地图客户端");
                navigateByWebBaidu(context, fromLat, fromLon, toLat, toLon, toName);
            }
        } catch (Exception e) {
            Log.e(TAG, " 腾讯地图 Exception " + e.getMessage());
        }
    }

    /**
     * 通过网页使用百度地图导航
     */
    public static void navigateByWebBaidu(Context context, double fromLat, double fromLon, double toLat, double toLon, String toName) {
        // The last fallback, with no package check: the full origin and destination are put into a
        // web URL. The coordinates are declared as bd09ll.
        String url = "http://api.map.baidu.com/direction?" +
                "origin=latlng:" + fromLat + "," + fromLon + "|name:我的位置" +
                "&destination=latlng:" + toLat + "," + toLon + "|name:" + toName  +
                "&mode=driving&region=中国" +
                "&output=html&coord_type=bd09ll" +
                "&src=ExampleCo|智慧导览";

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // This call is outside any try block, so an error from startActivity reaches the caller.
        context.startActivity(intent);

        Log.i(TAG, " 使用网页地图百度导航\n" + url);
    }

    /**
     * 百度转高德
     */
    private static double[] bdToGaoDe(double y, double x) {
        // Removes the fixed 0.0065/0.006 offset, then nudges the radius and angle. Element 0 comes
        // from the x side and element 1 from the y side. Example: y=0.006, x=0.0065 gives
        // x_pos=y_pos=0, z=0 and theta=-0.000003, so the result is {0, 0}.
        double[] gg_lat_lon = new double[2];
        double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

        double x_pos = x - 0.0065;
        double y_pos = y - 0.006;
        double z = Math.sqrt(x_pos * x_pos + y_pos * y_pos) - 0.00002 * Math.sin(y_pos * x_pi);
        double theta = Math.atan2(y_pos, x_pos) - 0.000003 * Math.cos(x_pos * x_pi);

        gg_lat_lon [0] = Math.cos(theta) * z;
        gg_lat_lon [1] = Math.sin(theta) * z;
        return gg_lat_lon;
    }

    /**
     * 高德转百度
     */
    private static double[] gaoDeToBaidu(double x, double y) {
        // The reverse of bdToGaoDe, with the signs flipped and the offset added last. Example:
        // x=0, y=0 gives z=0 and theta=0.000003, so the result is {0.0065, 0.006}, the inverse of
        // the bdToGaoDe example.
        double[] bb_lat_lon = new double[2];
        double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

        double x_pos = x;
        double y_pos = y;
        double z = Math.sqrt(x_pos * x_pos + y_pos * y_pos) + 0.00002 * Math.sin(y_pos * x_pi);
        double theta = Math.atan2(y_pos, x_pos) + 0.000003 * Math.cos(x_pos * x_pi);

        bb_lat_lon [0] = Math.cos(theta) * z + 0.0065;
        bb_lat_lon [1] = Math.sin(theta) * z + 0.006;
        return bb_lat_lon;
    }

}
