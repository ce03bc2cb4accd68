/*
 * A single shared object runs two Baidu location clients: a one-shot request that hands the first
 * fix to its caller and then shuts down, and a continuous client. For the continuous client,
 * initContinueLocation waits for permission and then builds the client and a default listener that
 * caches "lat,lon" in Constants and the user info store. The start, pause, resume, stop and
 * destroy calls drive that client through the shared isContinuousLBSStarted flag. A start does
 * nothing until an init has run, because the client and continueContext stay null until then.
 */
package com.renlerix.narrator.lbs;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.renlerix.narrator.basic.Permissions;
import com.renlerix.narrator.data.DataSourceProvider;
import com.renlerix.narrator.utils.Constants;

public class LocateWorker {
    private static final String TAG = "LocateWorker";
    /**
     * Non-null while a one-shot request is pending; its own listener clears it after the first
     * fix.
     */
    LocationClient onceLocationClient;
    BDAbstractLocationListener onceListener;

    /**
     * Created by realInitContinueLocation and set to null by destroyContinueLocation.
     */
    LocationClient continueLocationClient;
    BDAbstractLocationListener locateCacheListener;
    /**
     * Wrapper made by the latest startContinuesLocation; stopContinueLocation unregisters only
     * this one.
     */
    BDAbstractLocationListener continueListener;
    /**
     * Kept after destroy so that startContinuesLocation can rebuild the client without a new init.
     */
    private Context continueContext;

    /**
     * The holder class is first loaded by getInstance, so the instance is created lazily, and the
     * JVM's class initialization makes that creation thread-safe.
     */
    private static class LbsWorkerHolder {
        private static LocateWorker instance = new LocateWorker();
    }

    public static LocateWorker getInstance() {
        return LbsWorkerHolder.instance;
    }

    /**
     * 一次性定位
     */
    public void startOnceLocation(Context context, BDAbstractLocationListener reqListener) {
        // Delivers only the first fix, then unregisters and stops itself. If reqListener throws,
        // this teardown is skipped and the client keeps running. A request still waiting for its
        // fix is stopped first: the newer one takes its place.
        if (onceLocationClient != null) {
            onceLocationClient.unRegisterLocationListener(onceListener);
            onceLocationClient.stop();
        }
        onceListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                reqListener.onReceiveLocation(bdLocation);
                if (onceLocationClient != null) {
                    onceLocationClient.unRegisterLocationListener(onceListener);
                    onceLocationClient.stop();
                    onceLocationClient = null;
                    onceListener = null;
                }
            }
        };

        try {
            // A constructor failure is only printed. With no client, the method returns below and
            // reqListener is never called.
            onceLocationClient = new LocationClient(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (onceLocationClient == null) {
            return;
        }

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // A scan span of 0 asks for a single fix rather than periodic updates.
        option.setScanSpan(0);
        option.setOpenGps(true);
        onceLocationClient.setLocOption(option);
        onceLocationClient.registerLocationListener(onceListener);
        onceLocationClient.start();
    }

    /**
     * 初始化持续性定位
     */
    public void initContinueLocation(Context context) {
        // Both isExist and onGranted lead to the same init. On denial nothing is built, so later
        // start calls find no client unless an earlier init set continueContext.
        Permissions.checkLBSPermission(context, new Permissions.IPermissionCallback() {
            @Override
            public void isExist() {
                realInitContinueLocation(context);
            }

            @Override
            public void onDenied() {

            }

            @Override
            public void onGranted() {
                realInitContinueLocation(context);
            }
        });
    }

    /**
     * 真正的持续性定位
     */
    private void realInitContinueLocation(Context context) {
        // The application context outlives any activity passed in, so the singleton can keep it
        // for rebuilds.
        continueContext = context.getApplicationContext();
        try {
            continueLocationClient = new LocationClient(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The default listener, recreated on each init. startContinuesLocation(int) passes it on
        // as the target.
        locateCacheListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                double lat = bdLocation.getLatitude();    //获取纬度信息
                double lon = bdLocation.getLongitude();    //获取经度信息
                float radius = bdLocation.getRadius();    //获取定位精度

                String coorType = bdLocation.getCoorType();
                //获取经纬度坐标类型

                int errorCode = bdLocation.getLocType();
                //获取定位类型、定位错误返回码

                Log.i(TAG, " got location and will catch \n" + lat + "\n" + lon + "\nradius: " + radius + "\ntype: " + coorType + "\ncode: " + errorCode);

                // Only GPS, network and offline fixes count. Any other loc type, such as an error
                // code, leaves the cached geo unchanged.
                boolean success = errorCode == BDLocation.TypeGpsLocation ||
                        errorCode == BDLocation.TypeNetWorkLocation ||
                        errorCode == BDLocation.TypeOffLineLocation;
                if (success) {
                    // Example: latitude 39.9 and longitude 116.4 are cached as "39.9,116.4".
                    String geo = lat + "," + lon;
                    Constants.DID_GEO = true;
                    Constants.CUR_GEO = geo;

                    if (context != null) {
                        DataSourceProvider.provideUserInfoSource(context).saveGeo(geo);
                    }
                }
            }
        };
    }

    /**
     * 暂停持续性定位
     */
    public void pauseContinueLocation() {
        // Keeps isContinuousLBSStarted, so resumeContinueLocation starts it again.
        if (continueLocationClient != null) {
            continueLocationClient.stop();
        }
    }

    /**
     * 恢复持续性定位
     */
    public void resumeContinueLocation() {
        // Resumes only after a start with no stop since. Pause leaves the listener registered, so
        // the same listener gets fixes again.
        if (isContinuousLBSStarted && continueLocationClient != null) {
            continueLocationClient.start();
        }
    }

    /**
     * 开始持续性定位，使用默认的监听器，不要另外使用监听器
     */
    public void startContinuesLocation(int interval) {
        startContinuesLocation(interval, locateCacheListener);
    }

    /**
     * 开始持续性定位
     */
    public void startContinuesLocation(int interval, BDAbstractLocationListener reqListener) {
        // Each call makes a new wrapper. Without a stop in between, the earlier wrapper stays
        // registered, and only the newest one is kept for unregistering.
        continueListener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Every fix is passed through, including ones whose loc type is an error.
                reqListener.onReceiveLocation(bdLocation);
            }
        };

        // Set before the client check, so the flag is true even when no client exists yet.
        isContinuousLBSStarted = true;

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        // The interval is in seconds with a floor of 5. For example, 3 becomes 5000 ms and 10
        // becomes 10000 ms.
        if (interval <= 5) {
            interval = 5;
        }

        option.setScanSpan(interval * 1000);
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setLocationNotify(true);

        // A pop that closed destroyed the client; a later start sets it up again.
        if (continueLocationClient == null && continueContext != null) {
            realInitContinueLocation(continueContext);
        }
        if (continueLocationClient != null) {
            continueLocationClient.setLocOption(option);
            continueLocationClient.registerLocationListener(continueListener);
            continueLocationClient.start();
        }
    }

    /**
     * 停止持续性定位
     */
    public void stopContinueLocation() {
        // Cleared first so that a later resumeContinueLocation will not restart the client.
        isContinuousLBSStarted = false;

        if (continueLocationClient != null) {
            if (continueListener != null) {
                continueLocationClient.unRegisterLocationListener(continueListener);
            }
            continueLocationClient.stop();
        }
        Log.i(TAG, " startContinuousLocation stop continuousLocation");
    }

    /**
     * 清除持续性定位资源
     */
    public void destroyContinueLocation() {
        // Stops and unregisters, then drops the client. continueContext is kept, so a later start
        // builds a fresh one.
        stopContinueLocation();
        Log.i(TAG, " onDestroy stop continuousLocation");

        if (continueLocationClient != null) {
            continueLocationClient = null;
        }
    }

    /**
     * Set only by startContinuesLocation, cleared only by stopContinueLocation, and read by
     * resumeContinueLocation.
     */
    boolean isContinuousLBSStarted = false;

}
