/*
 * Shows a help page in a WebView, loading whatever URL InfoViewModel's LiveData holds. The
 * observer is bound to the view lifecycle, so the page loads once the view is active and again
 * whenever the URL changes.
 */
package com.cyvanor.cloudservices.ui.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cyvanor.cloudservices.R;

public class InfoFragment extends Fragment {

    private InfoViewModel infoViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        infoViewModel =
                new ViewModelProvider(this).get(InfoViewModel.class);
        View root = inflater.inflate(R.layout.fragment_info, container, false);

        // Declared final so the anonymous observer can capture it.
        final WebView intro = root.findViewById(R.id.intro);

        infoViewModel.getIntro().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String url) {
                intro.loadUrl(url);
            }
        });
        return root;
    }
}
