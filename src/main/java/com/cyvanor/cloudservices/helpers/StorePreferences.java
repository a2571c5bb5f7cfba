/*
 * Saves EndPointModel objects as Gson JSON strings in one private SharedPreferences file, one
 * entry per key. Each method opens that file through the application context, so
 * ApplicationContext must be available before any call. Writes use commit(), which writes
 * synchronously and blocks the caller until done.
 */
package com.cyvanor.cloudservices.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvanor.cloudservices.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class StorePreferences {

    private static final String PREFERENCES_FILE = "CloudServices";
    private static final String PREF_KEY_ENDPOINT = "endpoint";


    private static String getKeyEndPoint(int id) {
        return PREF_KEY_ENDPOINT + "-" + id;
    }

    public static ArrayList<EndPointModel> getEndPoints() {
        Util.debug("Read All SharedPreferences");
        SharedPreferences sharedPreferences = ApplicationContext.get().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        ArrayList<EndPointModel> list = new ArrayList<>();
        try {
            Map map = sharedPreferences.getAll();
            Util.debug("Entries: " + map.size());
            if (map != null) {
                // Every entry in the file is read as an endpoint; a value that is not a String or
                // not valid JSON throws, is caught, and ends the loop with the models read so far.
                for (Map.Entry e : (Set<Map.Entry>) map.entrySet()) {
                    Util.debug("get (" + e.getKey() + ") => " + e.getValue());
                    EndPointModel endPointModel = new Gson().fromJson((String) e.getValue(), EndPointModel.class);
                    list.add(endPointModel);
                }
            }
        } catch (Exception ex) {
            Util.error("Error getEndPoints: " + ex.getMessage());
            ex.printStackTrace();
        }
        return list;
    }

    public static EndPointModel getEndPoint(String key) {
        SharedPreferences sharedPreferences = ApplicationContext.get().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);

        Gson gson = new Gson();
        // A missing key yields an empty string, which Gson turns into null, so callers get null
        // rather than an exception.
        String asString = sharedPreferences.getString(key, "");
        Util.debug("SharedPreferences get (" + key + ") => " + asString);
        return gson.fromJson(asString, EndPointModel.class);
    }

    public static void putEndPoint(String key, EndPointModel endPointModel) {
        SharedPreferences sharedPreferences = ApplicationContext.get().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The whole model is serialized; the key is chosen by the caller, and Repository passes
        // the endpoint's URL.
        String toJson = new Gson().toJson(endPointModel);
        Util.debug("SharedPreferences put (" + key + ") => " + toJson);
        editor.putString(key, toJson);
        editor.commit();
    }

    public static void removeEndPoint(String key) {
        SharedPreferences sharedPreferences = ApplicationContext.get().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Util.debug("SharedPreferences remove => " + key);
        editor.remove(key);
        editor.commit();
    }
}
