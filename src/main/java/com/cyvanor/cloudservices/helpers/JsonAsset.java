/*
 * Reads a JSON array of endpoints from the app's bundled assets and turns it into EndPointModel
 * objects. load() keeps the whole file text in the json field, parse() reads that field into
 * name/url maps, and getEndPoints() runs both in that order on endpoints.json and wraps each map
 * in a model of type 0.
 */
package com.cyvanor.cloudservices.helpers;

import android.content.Context;

import com.cyvanor.cloudservices.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAsset {

    private Context context;
    private String json;

    public JsonAsset(Context context) {
        this.context = context;
    }

    public boolean load(String fileName) {
        // Cleared first so that a failed load leaves no earlier file's text behind for parse() to
        // read.
        json = "";
        try {
            InputStream is = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read, so the whole file
            // is expected to arrive in that one call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            Util.error("Error Load Json: " + ex.getMessage());
            return false;
        }
        return true;
    }

    public ArrayList<HashMap<String, String>> parse() {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        try {
            JSONArray jArray = new JSONArray(json);
            for (int i = 0; i < jArray.length(); i++) {
                HashMap<String, String> map = new HashMap<>();
                JSONObject jObj = jArray.getJSONObject(i);
                // getString throws if name or url is missing, so parsing stops at that element and
                // the list keeps only the entries before it.
                map.put("name", jObj.getString("name"));
                map.put("url", jObj.getString("url"));
                Util.debug(i + " => " + map);
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Util.error("Parse Error: " + e.getMessage());
        }

        return list;
    }

    public ArrayList<EndPointModel> getEndPoints() {
        Util.debug("Read Default EndPoints");
        ArrayList<EndPointModel> list = new ArrayList<>();
        // The result of load is not checked; after a failed load parse finds no array and returns
        // an empty list.
        load("endpoints.json");
        ArrayList<HashMap<String, String>> endpoints = parse();
        for (HashMap<String, String> map: endpoints) {
            EndPointModel endPointModel = new EndPointModel(map.get("name"), map.get("url"));
            endPointModel.setType(0);
            Util.debug("Default EndPoint: " + endPointModel.toString());
            list.add(endPointModel);
        }
        return list;
    }
}
