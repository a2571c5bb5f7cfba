/*
 * Watches network changes through Android's ConnectivityManager and turns them into connected and
 * disconnected calls on a listener. The constructor only builds the callback object; register()
 * looks up the ConnectivityManager and hands that callback to the system, so register() must run
 * before any callback or unregister() can use the manager. For each available network the callback
 * works out a display name and, for Wi-Fi or mobile, a status string, then passes both to the
 * listener; for a lost network it only notifies the listener. unregister() detaches the same
 * callback object that register() attached.
 */
package com.cyvanor.cloudservices.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.cyvanor.cloudservices.Util;

public class ConnectivityHelper {

    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private Context context;
    private ConnectivityListener listener;

    public ConnectivityHelper(Context context, ConnectivityListener listener) {
        this.context = context;
        this.listener = listener;
        this.networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Util.debug("----------------------------------------");
                Util.debug("onAvailable => " + network);

                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                // A network that dropped again before this call has no info left; onLost follows.
                if (networkInfo == null) return;
                String name = NetworkHelper.getType(networkInfo);
                Util.info("Name: " + name);
                Util.info("Network is Available. Network Info: " + networkInfo);
                Util.info("Network Connected: " + networkInfo.isConnected());

                // A network is never both Wi-Fi and mobile, so at most one branch below replaces
                // this value; any other network type reports an empty status.
                String status = "";
                if (NetworkHelper.isWifi(networkInfo)) {
                    status = NetworkHelper.getWifiStatus(ConnectivityHelper.this.context, networkInfo);
                    Util.debug("Wifi Status: " + status);
                }

                if (NetworkHelper.isMobile(networkInfo)) {
                    status = NetworkHelper.getMobileStatus(ConnectivityHelper.this.context, networkInfo);
                    Util.info("Mobile Status: " + status);
                }

                ConnectivityHelper.this.listener.onDeviceConnected(name, status);
            }

            @Override
            public void onLost(Network network) {
                Util.debug("----------------------------------------");
                Util.debug("onLost => " + network);

                // A lost network may no longer have any info
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                String name = networkInfo != null ? NetworkHelper.getType(networkInfo) : null;
                Util.info("Type: " + name);

                // The listener gets no argument here, so it cannot tell which network went away;
                // the name above is only logged.
                ConnectivityHelper.this.listener.onDeviceDisconnected();
            }
        };
    }

    public void register() {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Util.debug("===> registerNetworkCallback");
        try {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        } catch (Exception e) {
            e.printStackTrace();
            Util.error("Rigister Error: " + e.getMessage());
        }
    }

    public void unregister() {
        Util.debug("===> unregisterNetworkCallback");
        try {
            // Before register() the manager field is still null; that exception, like any thrown
            // by the system call, is caught and only logged.
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (Exception e) {
            e.printStackTrace();
            Util.error("UnRigister Error: " + e.getMessage());
        }
    }
}
