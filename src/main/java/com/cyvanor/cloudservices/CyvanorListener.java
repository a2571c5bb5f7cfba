/*
 * Callback interface with two no-argument methods, one for each of two outcomes reported to it.
 */
package com.cyvanor.cloudservices;

public interface CyvanorListener {

    void onCyvanorDevice();

    void onNotCyvanorDevice();
}
