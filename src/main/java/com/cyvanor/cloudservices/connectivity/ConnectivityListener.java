/*
 * Receives a network's display name and status on connect, and a bare notice on disconnect.
 */
package com.cyvanor.cloudservices.connectivity;

public interface ConnectivityListener {

    void onDeviceConnected(String type, String status);
    void onDeviceDisconnected();
}
