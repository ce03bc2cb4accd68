// Stand-in for the Baidu location SDK's client (not served by any registry), fed by the host's
// android.location.LocationManager: start asks the GPS (when the option opens it) and network
// providers for updates, once or every scan span, and hands each fix to the listeners as a
// BDLocation; stop removes the updates. The fixes are the host's WGS84 coordinates (coorType
// "wgs84"). When no provider is enabled or permission is missing, the listeners get locType 62.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener hostListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation bd = new BDLocation();
            bd.setLatitude(location.getLatitude());
            bd.setLongitude(location.getLongitude());
            bd.setRadius(location.getAccuracy());
            bd.setCoorType("wgs84");
            bd.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
            if (option.scanSpan < 1000) {
                stop();
            }
            deliver(bd);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) throws Exception {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Ignored in this stub, and the constructor never checks it, whereas the Baidu SDK's
     * LocationClient constructor throws when privacy consent was not given first.
     */
    public static void setAgreePrivacy(boolean agree) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        long interval = option.scanSpan < 1000 ? 0 : option.scanSpan;
        List<String> providers = new ArrayList<String>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        try {
            for (String provider : providers) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, interval, 0, hostListener, Looper.getMainLooper());
                    started = true;
                }
            }
        } catch (SecurityException e) {
            stop();
        }
        if (!started) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(new BDLocation());
                }
            });
        }
    }

    public void stop() {
        locationManager.removeUpdates(hostListener);
        started = false;
    }

    private void deliver(BDLocation location) {
        for (BDAbstractLocationListener l : new ArrayList<BDAbstractLocationListener>(listeners)) {
            l.onReceiveLocation(location);
        }
    }
}
