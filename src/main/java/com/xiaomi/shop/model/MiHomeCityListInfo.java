/*
 * Reads a JSON object that maps numeric id strings to city names and returns the pairs as objects
 * sorted by ascending id. An empty list comes back when the result check fails.
 */
package com.xiaomi.shop.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MiHomeCityListInfo {

    private int mMiHomeId;
    private String mCityName;

    public MiHomeCityListInfo(int miHomeId, String cityName) {
        mMiHomeId = miHomeId;
        mCityName = cityName;
    }

    public int getMiHomeId() {
        return mMiHomeId;
    }

    public void setMiHomeId(int miHomeId) {
        this.mMiHomeId = miHomeId;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        this.mCityName = cityName;
    }

    /**
     * Each key in "data" goes through Integer.parseInt, so a non-numeric key throws
     * NumberFormatException. getJSONObject throws JSONException when "data" is missing.
     */
    public static ArrayList<MiHomeCityListInfo> fromJSONObject(JSONObject jsonData) throws JSONException {
        ArrayList<MiHomeCityListInfo> miHomeCityListInfoArrayList = new ArrayList<MiHomeCityListInfo>();
		if (Tags.isJSONResultOK(jsonData)) {
			JSONObject miHomeCityJsonObj = jsonData.getJSONObject("data");
			if (miHomeCityJsonObj != null) {
				Iterator miHomeCityIterator = miHomeCityJsonObj.keys();
				while (miHomeCityIterator.hasNext()) {
					String miHomeCityId = miHomeCityIterator.next().toString();
					String miHomeCityName = miHomeCityJsonObj.getString(miHomeCityId);
					miHomeCityListInfoArrayList.add(new MiHomeCityListInfo(Integer.parseInt(miHomeCityId), miHomeCityName));
				}
                // JSONObject key order is not fixed, so the list is sorted; for keys "12" and "3",
                // the result is id 3, then id 12.
                Collections.sort(miHomeCityListInfoArrayList, new Comparator<MiHomeCityListInfo>() {

                    @Override
                    public int compare(MiHomeCityListInfo home1, MiHomeCityListInfo home2) {
                        return home1.mMiHomeId - home2.mMiHomeId;
                    }
                });
			}
		}
	    return miHomeCityListInfoArrayList;
    }
}
