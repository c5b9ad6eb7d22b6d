/*
 * Parses the server's four-level region tree into nested lists of provinces, cities, districts and
 * areas. fromJSONObject walks the reply's "data" array, then each node's "children" array one
 * level down, and fills each child list before adding its parent. Lists keep the server's order. A
 * missing "id" becomes 0 and a missing "name" an empty string, since optInt and optString fall
 * back to those.
 */
package com.xiaomi.shop.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The regions a TV can be delivered to: provinces, cities, districts and the districts' areas,
 * as the server's region tree of {"id", "name", "children"} nodes gives them.
 */
public class TVRegionInfo {
    /**
     * One entry per element of the "data" array, in array order; it is empty when that array is
     * empty.
     */
    public ArrayList<Province> provinceList = new ArrayList<Province>();

    public static class Province {
        public int provinceId;
        public String provinceName;
        public ArrayList<City> cityList = new ArrayList<City>();
    }

    public static class City {
        public int cityId;
        public String cityName;
        public ArrayList<District> districtList = new ArrayList<District>();
    }

    public static class District {
        public int districtId;
        public String districtName;
        public ArrayList<Area> areaList = new ArrayList<Area>();
    }

    public static class Area {
        /**
         * Filled from an area node's "id" and "name"; areas are leaves, so any children they have
         * are not read.
         */
        public int AreaId;
        public String AreaName;
    }

    /** Reads the reply's "data" array of provinces; null when the reply has none. */
    public static TVRegionInfo fromJSONObject(JSONObject json) {
        JSONArray provinces = json.optJSONArray(Tags.DATA);
        if (provinces == null) {
            return null;
        }
        TVRegionInfo info = new TVRegionInfo();
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject p = provinces.optJSONObject(i);
            Province province = new Province();
            province.provinceId = p.optInt("id");
            province.provinceName = p.optString("name");
            JSONArray cities = children(p);
            for (int j = 0; j < cities.length(); j++) {
                JSONObject c = cities.optJSONObject(j);
                City city = new City();
                city.cityId = c.optInt("id");
                city.cityName = c.optString("name");
                JSONArray districts = children(c);
                for (int k = 0; k < districts.length(); k++) {
                    JSONObject d = districts.optJSONObject(k);
                    District district = new District();
                    district.districtId = d.optInt("id");
                    district.districtName = d.optString("name");
                    JSONArray areas = children(d);
                    for (int l = 0; l < areas.length(); l++) {
                        JSONObject a = areas.optJSONObject(l);
                        Area area = new Area();
                        area.AreaId = a.optInt("id");
                        area.AreaName = a.optString("name");
                        district.areaList.add(area);
                    }
                    city.districtList.add(district);
                }
                province.cityList.add(city);
            }
            info.provinceList.add(province);
        }
        return info;
    }

    /**
     * A node without a "children" array yields an empty array, so the loop below it runs zero
     * times; e.g. a district with no children gets an empty areaList instead of a null one.
     */
    private static JSONArray children(JSONObject node) {
        JSONArray children = node.optJSONArray("children");
        return children == null ? new JSONArray() : children;
    }
}
