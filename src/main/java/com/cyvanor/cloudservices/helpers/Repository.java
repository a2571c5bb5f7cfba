/*
 * Front for the stored endpoint list, with each endpoint keyed by its URL. When storage is empty,
 * getAllEndPoints seeds it from the bundled defaults.
 */
package com.cyvanor.cloudservices.helpers;

import java.util.ArrayList;

public class Repository {

    public static ArrayList<EndPointModel> getAllEndPoints() {
        ArrayList<EndPointModel> list = StorePreferences.getEndPoints();
        if (list.size() == 0) {
            list.addAll(new JsonAsset(ApplicationContext.get()).getEndPoints());
            for (EndPointModel endPointModel: list) {
                // Keyed by URL, so a default whose URL repeats overwrites the earlier one in
                // storage, while the returned list still holds both.
                StorePreferences.putEndPoint(endPointModel.getUrl(), endPointModel);
            }
        }
        return list;
    }

    public static void setEndPoint(EndPointModel endPointModel) {
        StorePreferences.putEndPoint(endPointModel.getUrl(), endPointModel);
    }

    public static void removeEndPoint(EndPointModel endPointModel) {
        StorePreferences.removeEndPoint(endPointModel.getUrl());
    }

}
