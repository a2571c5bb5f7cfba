/*
 * Holds the enabled endpoints and checks each one with an asynchronous HTTP GET through a single
 * OkHttpClient, publishing the same list through LiveData after every result. The client's network
 * interceptor calls onIntercept with the URL and remote IP, which are written into the matching
 * model before its response callback runs. Any HTTP response sets status 1; a transport failure
 * sets status -1 and puts the exception message in the ip field. Callbacks run on OkHttp threads,
 * which is why postValue is used.
 */
package com.cyvanor.cloudservices.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cyvanor.cloudservices.Util;
import com.cyvanor.cloudservices.helpers.ApplicationContext;
import com.cyvanor.cloudservices.helpers.EndPointModel;
import com.cyvanor.cloudservices.helpers.Repository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HomeViewModel extends ViewModel implements EndPointListener {

    private MutableLiveData<List<EndPointModel>> endpoints;
    /**
     * Mutated in place by readEndPoints and the callbacks, and LiveData always carries this same
     * instance, so observers copy it.
     */
    private ArrayList<EndPointModel> endpoints_list = new ArrayList<>();
    private OkHttpClient client;

    public HomeViewModel() {
        endpoints = new MutableLiveData<>();

        EndPointInterceptor connection = new EndPointInterceptor(ApplicationContext.get(), this);
        // The 30-second timeouts bound how long an unreachable endpoint keeps its previous status
        // before onFailure marks it.
        this.client = new OkHttpClient.Builder().
                connectTimeout(30, TimeUnit.SECONDS).
                writeTimeout(30, TimeUnit.SECONDS).
                readTimeout(30, TimeUnit.SECONDS).
                addNetworkInterceptor(connection).
                build();

        readEndPoints();
        endpoints.postValue(endpoints_list);
    }

    public LiveData<List<EndPointModel>> getEndPoints() {
        return endpoints;
    }

    /**
     * Rebuilds the list from the repository, keeping only enabled models; it does not post, so
     * callers must publish the list afterwards.
     */
    public void readEndPoints() {
        endpoints_list.clear();
        for (EndPointModel model : Repository.getAllEndPoints()) {
            if (model.getEnable()) {
                endpoints_list.add(model);
            }
        }
    }

    public void checkEndPoints() {
        // All calls are enqueued at once and may complete in any order; each callback changes only
        // its own model before republishing the list.
        for (final EndPointModel endpoint : endpoints_list) {

            String endpointUrl = endpoint.getUrl();

            Request request = new Request.Builder()
                    .url(endpointUrl)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Util.info("===> "+endpoint.getName()+ " -> "+response.code());
                    // Any response counts as reachable, including 4xx and 5xx codes; only
                    // onFailure marks -1.
                    endpoint.setStatus(1);
                    endpoints.postValue(endpoints_list);
                    // ip read by interceptor
                    Util.debug(endpoint.getIp());
                    response.close();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    endpoint.setStatus(-1);
                    // The error text replaces the address, so the adapter's msg line shows why the
                    // check failed.
                    endpoint.setIp(e.getMessage());
                    endpoints.postValue(endpoints_list);
                    Util.error("Error:"+e.getMessage());
                }
            });
        }
    }

    @Override
    public void onIntercept(String url, String ip) {

        for (EndPointModel model : endpoints_list) {
            // Matching requires the stored URL to have no trailing slash, since the interceptor
            // strips one; if URLs repeat, only the first model is updated.
            if (url.equals(model.getUrl())) {
                model.setIp("ip address: "+ip);
                break;
            }
        }
    }
}
