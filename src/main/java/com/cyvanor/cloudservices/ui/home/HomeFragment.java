/*
 * Home screen that lists the enabled endpoints, shows the current network name and status, and
 * periodically asks HomeViewModel to check the endpoints while the refresh switch is on and a
 * network is connected. onCreateView builds the views and the tick runnable. onResume posts that
 * runnable on the Handler and registers for connectivity callbacks, and onPause removes both.
 * Connectivity callbacks set the connected flag and reset the counter, and each tick advances the
 * counter, starting a check when it wraps to zero. LiveData from the view model pushes lists that
 * are copied into the list shared with the adapter.
 */
package com.cyvanor.cloudservices.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvanor.cloudservices.R;
import com.cyvanor.cloudservices.Util;
import com.cyvanor.cloudservices.connectivity.ConnectivityHelper;
import com.cyvanor.cloudservices.connectivity.ConnectivityListener;
import com.cyvanor.cloudservices.helpers.ApplicationContext;
import com.cyvanor.cloudservices.helpers.EndPointModel;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements ConnectivityListener {

    private ConnectivityHelper connectivityHelper;
    private ConnectivityListener listener;
    private TextView net_name, net_status;
    private RecyclerView recyclerView;

    /**
     * The same instance is handed to the adapter, so it is only mutated in place, never replaced.
     */
    private List<EndPointModel> endpoints = new ArrayList<>();
    private EndPointAdapter adapter;
    private boolean connected = false;

    /**
     * Tick interval in milliseconds for postDelayed.
     */
    private static int EVENT_PERIOD = 100;
    private static int MAX_COUNTER = 100;

    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs the
     * fragment; the runnable runs there and touches views.
     */
    private Handler handler = new Handler();
    private Runnable runnable;

    private ProgressBar refresh_counter;
    private Switch refresh_switch;

    private boolean refresh = false;

    private int counter;

    private HomeViewModel viewModel;

    /**
     * Create and initialize all elements.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run before the view model is created and before rows are bound, since both call
        // ApplicationContext.get().
        ApplicationContext.getInstance().init(this.getContext()); // initialize context

        // connectivity management
        listener = this;
        connectivityHelper = new ConnectivityHelper(getContext(), this);

        net_name = root.findViewById(R.id.network_name);
        net_status = root.findViewById(R.id.network_status);
        refresh_counter = root.findViewById(R.id.refresh_counter);
        // The runnable scales the counter to a percentage, so the maximum is fixed at 100.
        refresh_counter.setMax(100);
        refresh_switch = root.findViewById(R.id.refresh_switch);
        refresh_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag is read on every tick, so toggling takes effect on the next tick
                // without restarting anything.
                refresh = isChecked;
            }
        });
        // Reads the initial state, because the listener only fires on later changes.
        refresh = refresh_switch.isChecked();

        recyclerView = root.findViewById(R.id.endpoint_list);
        adapter = new EndPointAdapter(endpoints);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        viewModel.getEndPoints().observe(getViewLifecycleOwner(), new Observer<List<EndPointModel>>() {
            @Override
            public void onChanged(List<EndPointModel> list) {
                // Copying into the existing list keeps the adapter's reference valid; the notify
                // call then rebinds every row.
                endpoints.clear();
                endpoints.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });

        // Only builds the runnable; nothing ticks until onResume posts it.
        startCounter();

        return root;
    }

    /**
     * Fragment is moved to the foreground.
     * The refresh counter is started.
     */
    @Override
    public void onResume() {

        Util.debug("HomeFragment "+"=> onResume");

        super.onResume();
        // refresh counter
        handler.post(runnable);

        // Shows the not-connected state and freezes counting until the helper, registered next,
        // reports a connection.
        onDeviceDisconnected(); // initial display mode
        // connectivity state
        connectivityHelper.register();
    }

    /**
     * Fragment is moved to the background.
     * The refresh counter and the connectivity listening are stopped.
     */
    @Override
    public void onPause() {

        Util.debug("HomeFragment "+"=> onPause");

        // Removing the callbacks ends the self-rescheduling loop; otherwise it would keep posting
        // itself while paused.
        super.onPause();
        // refresh counter
        handler.removeCallbacks(runnable);
        // disconnect
        connectivityHelper.unregister();
    }

    @Override
    public void onDeviceConnected(String network, String status) {
        Util.debug("connected: "+network+" / "+status);
        connected = true;
        // Resetting restarts the full cycle, so the first check after a connection comes one whole
        // cycle later.
        counter = 0;

        net_name.setText(network);
        net_status.setText(status);
    }

    @Override
    public void onDeviceDisconnected() {
        Util.debug("disconnected ...");
        connected = false;
        counter = 0;
        net_name.setText(R.string.network_unknown);
        net_status.setText(R.string.network_not_connected);
        // Only the disconnect path clears the bar; after a connect it is updated on the next tick.
        refresh_counter.setProgress(counter);
    }

    /**
     * timer that updates the refresh progress and checks the end points when it wraps
     */
    void startCounter() {
        counter = 0;
        runnable = new Runnable() {
            @Override
            public void run() {

                // While disconnected or switched off, the counter and bar freeze but the runnable
                // still reschedules itself.
                if (connected & refresh) {
                    // Trace with MAX_COUNTER 100: from 0 the counter climbs to 101 over 101 ticks,
                    // and the 102nd tick sees 101 > 100 and wraps to 0, so a check runs every 102
                    // ticks, about 10.2 seconds at 100 ms.
                    counter = (counter > MAX_COUNTER) ? 0 : counter + 1;
                    // Scales to a percentage of MAX_COUNTER; with MAX_COUNTER at 100 the progress
                    // equals the counter.
                    refresh_counter.setProgress(counter * 100 / MAX_COUNTER);

                    if (counter == 0)
                        viewModel.checkEndPoints();
                }

                handler.postDelayed(this, EVENT_PERIOD);
            }
        };
    }

}
