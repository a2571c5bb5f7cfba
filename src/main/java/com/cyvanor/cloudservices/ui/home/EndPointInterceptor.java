/*
 * An OkHttp network interceptor that, before each request is sent, reports the request URL and the
 * remote IP address of the connection carrying it to an EndPointListener. Because it is added as a
 * network interceptor, chain.connection() refers to an established connection here.
 */
package com.cyvanor.cloudservices.ui.home;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;

public class EndPointInterceptor implements Interceptor {
    private Context context;
    private EndPointListener listener;

    public EndPointInterceptor (Context context, EndPointListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reports the request url and the remote ip address to the listener.
     */
    @Override
    public synchronized Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        HttpUrl httpUrl = request.url();
        String url = httpUrl.toString().replaceAll("/$", ""); // remove the trailing '/'
        RealConnection realConnection = (RealConnection) chain.connection();
        InetAddress address = realConnection.route().socketAddress().getAddress();
        String ip = address.getHostAddress();

        // The listener runs synchronously on the OkHttp thread, before the request proceeds and
        // before any response callback.
        listener.onIntercept(url, ip);

        return(chain.proceed(request));
    }
}
