package com.xiaomi.shop.model;

import java.util.ArrayList;

/**
 * The regions an ordinary address can lie in: provinces, their cities and the cities' districts.
 */
public class RegionInfo {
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
    }
}
