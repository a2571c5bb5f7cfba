/*
 * Holds the endpoint list loaded from Repository and exposes it as LiveData; the constructor loads
 * it once and posts it for the fragment to observe.
 */
package com.cyvanor.cloudservices.ui.config;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cyvanor.cloudservices.helpers.EndPointModel;
import com.cyvanor.cloudservices.helpers.Repository;

import java.util.ArrayList;
import java.util.List;

public class ConfigViewModel extends ViewModel {

    private MutableLiveData<List<EndPointModel>> endpoints;
    private ArrayList<EndPointModel> endpoints_list;

    public ConfigViewModel() {
        endpoints =  new MutableLiveData<>();
        endpoints_list = new ArrayList<>();
        readEndPoints();
        // postValue delivers on the main thread later, so observers receive the list only after
        // the constructor returns.
        endpoints.postValue(endpoints_list);
    }

    public LiveData<List<EndPointModel>> getEndPoints() {
        return endpoints;
    }

    public void readEndPoints() {
        endpoints_list.clear();
        endpoints_list.addAll(Repository.getAllEndPoints());
    }
}
