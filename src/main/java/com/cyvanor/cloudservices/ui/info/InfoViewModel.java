/*
 * Holds the bundled help page's URL as LiveData; setValue suits the main-thread creation from
 * InfoFragment.onCreateView.
 */
package com.cyvanor.cloudservices.ui.info;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class InfoViewModel extends ViewModel {

    private MutableLiveData<String> intro;

    public InfoViewModel() {
        intro = new MutableLiveData<>();
        intro.setValue("file:///android_asset/help.html");
    }

    public LiveData<String> getIntro() {
        return intro;
    }

}
