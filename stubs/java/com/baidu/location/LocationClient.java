// Stand-in for the Baidu location SDK's LocationClient: the device's location is not read here.
// start() reports one fix on the main thread, taken from the system properties "fly.latitude"
// (default 30.274), "fly.longitude" (default 120.155) and "fly.city" (default 杭州市).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readLocation();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Posts a single report and never reads the option's scan interval, unlike the Baidu SDK,
     * which keeps reporting at that interval when one is set.
     */
    public void start() {
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation readLocation() {
        double latitude = Double.parseDouble(System.getProperty("fly.latitude", "30.274"));
        double longitude = Double.parseDouble(System.getProperty("fly.longitude", "120.155"));
        String city = option.isNeedAddress() ? System.getProperty("fly.city", "杭州市") : null;
        return new BDLocation(latitude, longitude, 30f, city);
    }
}
