/*
 * Static helpers that classify a NetworkInfo as Wi-Fi or mobile and build the name and status
 * strings the connectivity callback reports.
 */
package com.cyvanor.cloudservices.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkHelper {
    public static String getType(NetworkInfo networkInfo) {
        String name = "";
        if (isMobile(networkInfo)) {
            // For mobile networks the radio subtype is appended, for example "MOBILE (LTE)"; every
            // other type gives only its type name, such as "WIFI".
            name = networkInfo.getTypeName() + " (" + networkInfo.getSubtypeName() + ")";
        } else {
            name = networkInfo.getTypeName();
        }
        return name;
    }

    public static boolean isWifi(NetworkInfo networkInfo) {
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile(NetworkInfo networkInfo) {
        return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static String getWifiStatus(Context context, NetworkInfo networkInfo) {
        // The networkInfo argument is not read; the SSID comes from the device's current Wi-Fi
        // connection.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Android wraps a readable SSID in double quotes, so every quote character is stripped
        // before the name is returned.
        return wifiInfo.getSSID().replaceAll("\"", "");
    }

    public static String getMobileStatus(Context context, NetworkInfo networkInfo) {
        return networkInfo.getExtraInfo();
    }
}
