/*
 * Shows AlertDialogs for adding, editing and deleting an endpoint. On OK, it applies the change to
 * Repository and to the list it shares with the adapter, then refreshes the adapter. Each method
 * inflates the end_point_editor layout, fills it and returns false right after showing the dialog,
 * so the real work happens later in the OK listener. Cancel leaves storage and the list unchanged.
 */
package com.cyvanor.cloudservices.ui.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvanor.cloudservices.R;
import com.cyvanor.cloudservices.Util;
import com.cyvanor.cloudservices.helpers.ApplicationContext;
import com.cyvanor.cloudservices.helpers.EndPointModel;
import com.cyvanor.cloudservices.helpers.Repository;
import com.cyvanor.cloudservices.helpers.Toaster;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import java.util.List;

public class EndPointEditor {

    EndPointAdapter adapter;
    /**
     * The same list instance the adapter displays, so add, edit and remove change what is shown
     * after setEndPoints.
     */
    List<EndPointModel> endpoints;

    public EndPointEditor(EndPointAdapter adapter, List<EndPointModel> endpoints) {
        this.adapter = adapter;
        this.endpoints = endpoints;
    }

    private boolean check(EndPointModel endPoint){
        return true;
    }

    public boolean add() {

        // Inflated without a parent because the view is handed to the dialog through setView.
        View view = LayoutInflater.from(ApplicationContext.get()).inflate(R.layout.end_point_editor, null);

        final TextInputEditText textName = view.findViewById(R.id.name);
        final TextInputEditText textUrl = view.findViewById(R.id.url);
        final SwitchMaterial swEnable = view.findViewById(R.id.enable);

        AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationContext.get())
                .setTitle(R.string.edit_endpoint)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Runs when OK is tapped, after add has already returned, so the fields
                        // are read at that moment and not when the dialog opened.
                        String name = textName.getText().toString();
                        String url = textUrl.getText().toString();
                        Boolean enable = swEnable.isChecked();
                        Util.debug("Add "+name+" :=>"+url);
                        EndPointModel endPoint = new EndPointModel(name, url);
                        endPoint.setEnable(enable);
                        if(check(endPoint)) {
                            Repository.setEndPoint(endPoint);
                            // Appending to the shared list makes the new row appear last after the
                            // adapter refresh.
                            endpoints.add(endPoint);
                            Repository.setEndPoint(endPoint);
                            adapter.setEndPoints(endpoints);
                            Toaster.info("Endpoint has been added successfully");
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Util.debug("Edit Cancel");
                    }
                });


        // The name starts empty and the URL starts with the scheme; the enable switch keeps the
        // layout's initial state.
        textName.setText("");
        textUrl.setText("https://");


        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();

        // Always false here: the outcome is known only once a dialog button is tapped.
        return false;
    }

    public boolean edit(int position) {

        View view = LayoutInflater.from(ApplicationContext.get()).inflate(R.layout.end_point_editor, null);

        final TextInputEditText textName = view.findViewById(R.id.name);
        final TextInputEditText textUrl = view.findViewById(R.id.url);
        final SwitchMaterial swEnable = view.findViewById(R.id.enable);

        AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationContext.get())
                .setTitle(R.string.edit_endpoint)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = textName.getText().toString();
                        String url = textUrl.getText().toString();
                        // The switch state is applied to the existing entry below, not to the
                        // fresh model.
                        Boolean enable = swEnable.isChecked();
                        Util.debug("Edit "+name+" :=>"+url);
                        // The new model built here only goes to check and the first save. The
                        // existing list entry is then updated in place, so the adapter keeps the
                        // same object.
                        EndPointModel endPoint = new EndPointModel(name, url);
                        if(check(endPoint)) {
                            Repository.setEndPoint(endPoint);
                            endpoints.get(position).setName(name);
                            endpoints.get(position).setUrl(url);
                            endpoints.get(position).setEnable(enable);
                            Repository.setEndPoint(endpoints.get(position));
                            adapter.setEndPoints(endpoints);
                            Toaster.info("Endpoint has been updated successfully");
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Util.debug("Edit Cancel");
                    }
                });


        // Prefills from the current entry, so tapping OK without changes saves the same values.
        textName.setText(endpoints.get(position).getName());
        textUrl.setText(endpoints.get(position).getUrl());
        swEnable.setChecked(endpoints.get(position).getEnable());

        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();

        return false;
    }

    /**
     * Asks for confirmation; deletion happens only in the OK listener.
     */
    public boolean remove(final int position) {

        View view = LayoutInflater.from(ApplicationContext.get()).inflate(R.layout.end_point_editor, null);

        final TextInputEditText textName = view.findViewById(R.id.name);
        final TextInputEditText textUrl = view.findViewById(R.id.url);
        final SwitchMaterial swEnable = view.findViewById(R.id.enable);

        AlertDialog.Builder builder = new AlertDialog.Builder(ApplicationContext.get())
                .setTitle(R.string.remove_endpoint)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Removes from Repository before the list, since endpoints.get(position)
                        // must still return this entry; after the list removal, later rows shift
                        // down by one.
                        Repository.removeEndPoint(endpoints.get(position));
                        endpoints.remove(position);
                        adapter.setEndPoints(endpoints);
                        Toaster.info("Endpoint has been removed successfully");
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

        // The form is reused read-only to show which endpoint will be deleted; disabling the
        // fields keeps the values for display only.
        textName.setText(endpoints.get(position).getName());
        textUrl.setText(endpoints.get(position).getUrl());
        swEnable.setChecked(endpoints.get(position).getEnable());
        textName.setEnabled(false);
        textUrl.setEnabled(false);
        swEnable.setEnabled(false);

        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();

        return false;
    }

}
