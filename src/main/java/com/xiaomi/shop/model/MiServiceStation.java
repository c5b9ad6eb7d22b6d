/*
 * Parses two kinds of location lists from server responses: service stations grouped by province,
 * and home points. fromSPJSONObject walks data.sp and builds one ByProvince per non-null entry. It
 * then sets each province's center from the bounding box of that province's stations.
 * fromHomeJSONObject walks data.mihome and keeps only entries that pass validation. Station and
 * home objects keep each coordinate twice, as the received string and as integer microdegrees, and
 * the integer form is what feeds GeoPoint.
 */
package com.xiaomi.shop.model;

import android.text.TextUtils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiServiceStation {
    public String lat;

    public String lng;

    public int latE6;
    
    public int lngE6;
    
    public String city;

    public String name;

    public String addr;

    public String phone;

    public MiServiceStation(String lat, String lng, String city, String name, String addr,
            String phone) {
        super();
        this.lat = lat;
        this.lng = lng;
        this.city = city;
        this.name = name;
        this.addr = addr;
        this.phone = phone;
        
        // Scales degrees to integer microdegrees, truncating toward zero, so lat "31.2345678"
        // gives 31234567. Double.parseDouble throws NumberFormatException on non-numeric text, and
        // fromSPJSONObject only screens out empty strings before calling here.
        this.latE6 = (int) (Double.parseDouble(lat) * 1E6);
        this.lngE6 = (int) (Double.parseDouble(lng) * 1E6);
    }
    
    //服务网点是根据省整理的
    public static class ByProvince {
        public String name;
        public GeoPoint center; //fromSPJSONObject() 后才会计算center
        /**
         * The list is created eagerly, so a province whose details yield no stations still has an
         * empty, non-null list.
         */
        public ArrayList<MiServiceStation> stations = new ArrayList<MiServiceStation>();
    }

    /**
     * 获取服务网点数据
     */
    public static ArrayList<ByProvince> fromSPJSONObject(JSONObject json) throws JSONException {
        ArrayList<ByProvince> ps = new ArrayList<ByProvince>();
        if (Tags.isJSONResultOK(json)) {
            JSONObject serviceStationJsonObj = json.getJSONObject("data");
            if (serviceStationJsonObj != null) {
                JSONArray spJsonArray = serviceStationJsonObj.getJSONArray("sp");
                ByProvince p;
                MiServiceStation station;
                for (int i = 0; i < spJsonArray.length(); i++) {
                    if (!spJsonArray.isNull(i)) {
                        p = new ByProvince();
                        // The cast throws ClassCastException if a non-null element of sp is not an
                        // object.
                        JSONObject spJsonobject = (JSONObject) spJsonArray.get(i);
                        String province = spJsonobject.getString("province");
                        p.name = province;
                        JSONArray detailJsonArray = spJsonobject.getJSONArray("details");
                        for (int j =0; j < detailJsonArray.length(); j++ ) {
                            if (!detailJsonArray.isNull(j)) {
                                JSONObject detailJsonObject = detailJsonArray.getJSONObject(j);
                                String lat = detailJsonObject.getString("lat");
                                String lng = detailJsonObject.getString("lng");
                                String city = detailJsonObject.getString("city");
                                // The station's name is read from the contact key.
                                String name = detailJsonObject.getString("contact");
                                String addr = detailJsonObject.getString("address");
                                String phone = detailJsonObject.getString("phone");
                                // Details with an empty lat or lng are dropped instead of being
                                // passed to the constructor, whose parse would fail on them.
                                if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                                    station = new MiServiceStation(lat, lng, city, name, addr, phone);
                                    p.stations.add(station);
                                }
                            }
                        }
                        // The province is added even when none of its details produced a station.
                        ps.add(p);
                    }
                }
            }

        }
        
        //计算中心点
        for (ByProvince p : ps) {
            // The bounds start inverted so that the first station sets all four. A province with
            // no stations keeps them: (MIN_VALUE+MAX_VALUE)/2 is -1/2, which Java truncates to 0,
            // so its center is (0,0).
            int west = Integer.MAX_VALUE, est = Integer.MIN_VALUE, south = Integer.MAX_VALUE, north = Integer.MIN_VALUE;
            for (MiServiceStation s : p.stations) {
                int lat = s.latE6;
                int lng = s.lngE6;
                if (lat < south)  south = lat;
                if (lat > north) north = lat;
                if (lng < west) west = lng;
                if (lng > est) est = lng;
            }
            // The center is the midpoint of the bounding box, not the mean of the stations.
            // Latitudes 30000000, 30100000 and 32000000 give (30000000+32000000)/2 = 31000000.
            p.center = new GeoPoint((north+south)/2, (west+est)/2);
        }
        
        return ps;
    }

    /**
     * 获取米家数据
     */
    public static ArrayList<MiHomeBaseInfo> fromHomeJSONObject(JSONObject json)
            throws JSONException {
        ArrayList<MiHomeBaseInfo> hs = new ArrayList<MiHomeBaseInfo>();
        if (Tags.isJSONResultOK(json)) {
            JSONObject serviceStationJsonObj = json.getJSONObject("data");
            if (serviceStationJsonObj != null) {
                JSONArray homeJsonArray = serviceStationJsonObj.getJSONArray("mihome");
                MiHomeBaseInfo miHome;
                for (int i = 0; i < homeJsonArray.length(); i++) {
                    if(!homeJsonArray.isNull(i)){
                        JSONObject homeJsonobject = (JSONObject) homeJsonArray.get(i);
                        // A missing home_id yields -1, which the check below rejects. optString
                        // yields an empty string for a missing name or location, which is also
                        // rejected.
                        int id = homeJsonobject.optInt("home_id", -1);
                        String name = homeJsonobject.optString("name");
                        String location = homeJsonobject.optString("location");
                        
                        //数据验证
                        if (!TextUtils.isEmpty(location) && id != -1 && !TextUtils.isEmpty(name)) {
                            // Only exactly two comma-separated parts are accepted. For "116.3,
                            // 39.9" the second part, trimmed to "39.9", becomes lat and the first,
                            // "116.3", becomes lng. Any other count drops the entry.
                            String[] strings = location.split(",");
                            if (strings != null && strings.length == 2) {
                                //经纬度分析，格式为 lng, lat
                                miHome = new MiHomeBaseInfo(strings[1].trim(), strings[0].trim(), id, name);
                                hs.add(miHome);
                            }
                        }
                    }
                    
                }
            }
        }
        return hs;
    }
    
    /**
     * A home point with an id and name. The constructor parses coordinates as MiServiceStation
     * does, truncating to microdegrees and throwing on non-numeric text.
     */
    public static class MiHomeBaseInfo{
        public String lat;
        
        public String lng;
        
        public int latE6;
        
        public int lngE6;

        public int id;

        public String name;

        public MiHomeBaseInfo(String lat, String lng, int id, String name) {
            this.lat = lat;
            this.lng = lng;
            this.id = id;
            this.name = name;
            
            this.latE6 = (int) (Double.parseDouble(lat) * 1E6);
            this.lngE6 = (int) (Double.parseDouble(lng) * 1E6);
        }
        
    }
}
