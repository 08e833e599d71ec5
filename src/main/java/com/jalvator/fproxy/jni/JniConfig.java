/*
 * Connects the Java app to a native library. Most settings and proxy operations are native
 * methods. The five private methods ending in 0 exchange JSON strings with native code, and their
 * public wrappers use Gson to convert that JSON to and from Location and ProxyInfo objects. Every
 * native method throws UnsatisfiedLinkError if it is called before its library is loaded.
 */
package com.jalvator.fproxy.jni;

import android.app.Activity;
import android.net.VpnService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvator.fproxy.exception.ProxyException;
import com.jalvator.fproxy.model.Location;
import com.jalvator.fproxy.model.ProxyInfo;
import com.jalvator.fproxy.service.VATProxyService;

import java.util.List;

public final class JniConfig {
    private static native void updateLocation0(String json);
    private static native String getLocations0();

    private static native String currentLocation0();

    private static native String getCurrentProxyInfo0();

    private static native String connectCurrentProxy0(Activity context);

    /**
     * The native side may throw ProxyException here. connectNewProxy passes it on to its caller,
     * and RotateProxyService catches it to stop rotating.
     */
    private static native String connectNewProxy0() throws ProxyException;

    /**
     * SettingsPopup only writes values from 30 to 1800. RotateProxyService treats the value as a
     * number of roughly one-second waits.
     */
    public static native int getCountdownTimeChange();
    public static native void setCountdownTimeChange(int delay);

    public static native void stopRotateProxy();

    public static native void connectProxy(VATProxyService service, VpnService.Builder builder);
    public static native void connectRotateProxy();
    public static native void disconnectProxy();
    public static native boolean isProxyConnected();
    public static native boolean isAutoIPChange();
    public static native void setAutoIPChange(boolean val);

    public static native boolean isAutoIPChangeRunning();

    public static native boolean isAutoReconnectCurrentProxy();
    public static native void setAutoReconnectCurrentProxy(boolean val);
    public static native boolean isAutoReconnectIfReboot();

    public static native void setAutoReconnectIfReboot(boolean val);
    public static native String getCurrentApiKey();
    public static native void updateCurrentApiKey(String api_key);

    public static native void updateProxyType(String proxy_type);

    public static native String getCurrentProxyType();
    public static native void init(Activity context);

    public static native boolean isApiKeyValid();
    public static native boolean canConnectProxy(Activity context);

    /**
     * Serialises the location to JSON and hands the native side that string, not the object.
     */
    public static void updateLocation(Location location) {
        Gson gson = new Gson();
        updateLocation0(gson.toJson(location));
    }

    /**
     * Gson builds an ArrayList for a List type, so the insert at index 0 works. A native array of
     * n entries returns n+1 items, and the entry at index 0 is always the added location with id
     * 0.
     */
    public static List<Location> getLocations() {
        Gson gson = new Gson();
        List<Location> locations = gson.fromJson(getLocations0(), new TypeToken<List<Location>>() {
        }.getType());
        locations.add(0, new Location(0, "Ngẫu Nhiên"));
        return locations;
    }

    /**
     * Gson returns null when the native string is null, so callers of this and the following three
     * wrappers can receive null.
     */
    public static Location getCurrentLocation() {
        Gson gson = new Gson();
        return gson.fromJson(currentLocation0(), Location.class);
    }

    public static ProxyInfo getCurrentProxyInfo() {
        Gson gson = new Gson();
        return gson.fromJson(getCurrentProxyInfo0(), ProxyInfo.class);
    }

    public static ProxyInfo connectCurrentProxy(Activity context) {
        Gson gson = new Gson();
        return gson.fromJson(connectCurrentProxy0(context), ProxyInfo.class);
    }

    public static ProxyInfo connectNewProxy() throws ProxyException {
        Gson gson = new Gson();
        return gson.fromJson(connectNewProxy0(), ProxyInfo.class);
    }
}
