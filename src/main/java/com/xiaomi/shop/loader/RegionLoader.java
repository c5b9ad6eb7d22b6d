/*
 * Builds a province, city and district tree from the rows of the region table, reading the
 * database instead of the network. Each row gives an id, a parent id and a name. Rows with parent
 * 0 become provinces, rows whose parent is a province become its cities, and rows whose parent is
 * a city become its districts. Once a result is held, no new database task is made.
 */
package com.xiaomi.shop.loader;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.xiaomi.shop.db.RegionDBHelper;
import com.xiaomi.shop.model.RegionInfo;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the provinces, cities and districts an address can lie in from the app's region table
 * (filled from the bundled region data), not from the server.
 */
public class RegionLoader extends BaseLoader<RegionLoader.Result> {

    public RegionLoader(Context context) {
        super(context);
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected DatabaseTask getDatabaseTask() {
        // Returning null while a result is held keeps the tree from being rebuilt from the table.
        return mResult != null ? null : new RegionTask();
    }

    /** Regions come from the region table, never from a reply. */
    @Override
    protected Result parseResult(JSONObject json, Result result) {
        return result;
    }

    @Override
    protected Result getResultInstance() {
        return new Result();
    }

    /** Builds the province, city and district tree from the table's rows; none when it is empty. */
    private class RegionTask extends DatabaseTask {
        @Override
        protected Result doInBackground(Void... params) {
            ArrayList<int[]> links = new ArrayList<int[]>();
            ArrayList<String> names = new ArrayList<String>();
            Cursor cursor = RegionDBHelper.getInstance(getContext()).queryRegions();
            try {
                // Rows are first copied into memory so the cursor can be closed before the tree is
                // built; finally closes it even if reading fails.
                while (cursor.moveToNext()) {
                    // Column 0 is taken as the row's id and column 1 as its parent's id; column 2
                    // is the name.
                    links.add(new int[] {cursor.getInt(0), cursor.getInt(1)});
                    names.add(cursor.getString(2));
                }
            } finally {
                cursor.close();
            }
            Result result = new Result();
            result.mRegionInfo = new RegionInfo();
            SparseArray<RegionInfo.Province> provinces = new SparseArray<RegionInfo.Province>();
            for (int i = 0; i < links.size(); i++) {
                // A parent id of 0 marks a province; for example, row (11, 0, name) becomes
                // province 11.
                if (links.get(i)[1] == 0) {
                    RegionInfo.Province province = new RegionInfo.Province();
                    province.provinceId = links.get(i)[0];
                    province.provinceName = names.get(i);
                    provinces.put(province.provinceId, province);
                    result.mRegionInfo.provinceList.add(province);
                }
            }
            SparseArray<RegionInfo.City> cities = new SparseArray<RegionInfo.City>();
            for (int i = 0; i < links.size(); i++) {
                // Rows are matched by parent id, so row (1101, 11) goes under province 11; rows
                // whose parent is not a province are passed over here.
                RegionInfo.Province province = provinces.get(links.get(i)[1]);
                if (province != null) {
                    RegionInfo.City city = new RegionInfo.City();
                    city.cityId = links.get(i)[0];
                    city.cityName = names.get(i);
                    cities.put(city.cityId, city);
                    province.cityList.add(city);
                }
            }
            for (int i = 0; i < links.size(); i++) {
                // The third pass puts row (110101, 1101) under city 1101; a row whose parent is
                // neither a province nor a city ends up nowhere in the tree.
                RegionInfo.City city = cities.get(links.get(i)[1]);
                if (city != null) {
                    RegionInfo.District district = new RegionInfo.District();
                    district.districtId = links.get(i)[0];
                    district.districtName = names.get(i);
                    city.districtList.add(district);
                }
            }
            // getCount counts provinces, so a table with no parent-0 rows gives a count of 0 here.
            return result.isEmpty() ? null : result;
        }
    }

    public static final class Result extends BaseResult {
        public RegionInfo mRegionInfo;

        @Override
        public BaseResult shallowClone() {
            Result result = new Result();
            result.mRegionInfo = mRegionInfo;
            return result;
        }

        @Override
        protected int getCount() {
            // Counts provinces only; cities and districts are not included.
            return mRegionInfo == null ? 0 : mRegionInfo.provinceList.size();
        }
    }
}
