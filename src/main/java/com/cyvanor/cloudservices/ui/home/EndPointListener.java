/*
 * Callback through which the interceptor passes each request's URL and remote IP.
 */
package com.cyvanor.cloudservices.ui.home;

public interface EndPointListener {
    void onIntercept(String url, String ip);
}
