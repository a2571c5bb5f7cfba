/*
 * Shows the configured endpoints in a RecyclerView and sends menu, long-press and swipe actions to
 * an EndPointEditor. The fragment, the adapter and the editor all share one ArrayList instance.
 * The ConfigViewModel observer refills that list, and the editor adds, edits or removes entries in
 * it before refreshing the adapter. onCreateView must build the adapter before the editor, and the
 * touch listener made there is attached only between onResume and onPause.
 */
package com.cyvanor.cloudservices.ui.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvanor.cloudservices.R;
import com.cyvanor.cloudservices.Util;
import com.cyvanor.cloudservices.helpers.ApplicationContext;
import com.cyvanor.cloudservices.helpers.EndPointModel;

import java.util.ArrayList;
import java.util.List;

public class ConfigFragment extends Fragment {

    private ConfigViewModel viewModel;
    /**
     * Created once and never replaced, so the references held by the adapter and the editor stay
     * valid; only its contents are swapped.
     */
    private List<EndPointModel> endpoints = new ArrayList<>() ;
    private EndPointAdapter adapter;
    private EndPointEditor endPointEditor;
    private RecyclerView recyclerView;
    private RecyclerTouchListener recyclerTouchListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_config, container, false);
        // Without this, onCreateOptionsMenu is never called and the add item does not appear.
        setHasOptionsMenu(true);
        // Runs first so that adapter exists; building the editor before this would hand it a null
        // adapter.
        initRecyclerView(root);
        endPointEditor = new EndPointEditor(adapter, endpoints);

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.config_nav_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the add item is handled here; any other id falls through to the superclass.
        switch(item.getItemId()) {
            case R.id.menu_add_endpoint:
                addEndPoint();
                return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume() {
        Util.debug("ConfigFragment => onResume");
        super.onResume();
        // Attached here and detached in onPause so row gestures are handled only while the
        // fragment is resumed; recyclerView is already set because onCreateView runs before
        // onResume.
        recyclerView.addOnItemTouchListener(recyclerTouchListener);
    }

    @Override
    public void onPause() {
        Util.debug("ConfigFragment => onPause");
        super.onPause();
        recyclerView.removeOnItemTouchListener(recyclerTouchListener);
    }

    private void initRecyclerView(View root){
        recyclerView = root.findViewById(R.id.endpoint_list);

        adapter = new EndPointAdapter(endpoints);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerTouchListener = new RecyclerTouchListener(getActivity(), recyclerView);
        recyclerTouchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                Util.debug(endpoints.get(position).toString());
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {

            }
        });
        recyclerTouchListener.setLongClickable(true, new RecyclerTouchListener.OnRowLongClickListener() {
            @Override
            public void onRowLongClicked(int position) {
                editEndPoint(position);
            }
        });

        // Registers the delete and edit views as swipe options; the callback below receives the
        // tapped option's id and the row position.
        recyclerTouchListener.setSwipeOptionViews(R.id.delete_endpoint , R.id.edit_endpoint);
        recyclerTouchListener.setSwipeable(R.id.rowFG, R.id.rowBG, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewID, int position) {
                        switch (viewID){
                            case R.id.delete_endpoint:
                                // The name is read before removeEndPoint, while position still
                                // indexes the shown entry; the actual removal waits for the
                                // confirm dialog.
                                Toast.makeText(ApplicationContext.get(), "Delete EndPoint: "+ endpoints.get(position).getName() , Toast.LENGTH_SHORT).show();
                                removeEndPoint(position);
                                break;
                            case R.id.edit_endpoint:
                                Toast.makeText(ApplicationContext.get(), "Edit EndPoint: "+ endpoints.get(position).getName() , Toast.LENGTH_SHORT).show();
                                editEndPoint(position);
                                break;
                        }
                    }
                });

        // Scoped to this fragment, so the same ViewModel and its loaded list are reused across
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(ConfigViewModel.class);
        // Observing with the view lifecycle owner ties the subscription to this view, so a
        // recreated view does not pile up observers.
        viewModel.getEndPoints().observe(getViewLifecycleOwner(), new Observer<List<EndPointModel>>() {
            @Override
            public void onChanged(List<EndPointModel> user_endpoints) {
                // Copies into the shared list instead of swapping references, because the adapter
                // and the editor hold this exact instance. The incoming list is the ViewModel's
                // own, so clearing ours does not empty it.
                endpoints.clear();
                endpoints.addAll(user_endpoints);
                adapter.notifyDataSetChanged();
            }
        });
    }


    private void addEndPoint() {
        Util.debug("Add New EndPoint");
        endPointEditor.add();
    }

    private void removeEndPoint(final int position) {
        Util.debug("Remove EndPoint "+endpoints.get(position).getName());
        endPointEditor.remove(position);
    }

    private void editEndPoint(final int position) {
        Util.debug("Edit EndPoint "+endpoints.get(position).getName());
        endPointEditor.edit(position);
    }

}
