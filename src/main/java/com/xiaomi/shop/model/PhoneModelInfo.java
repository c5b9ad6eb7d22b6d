package com.xiaomi.shop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A phone model that products can be filtered by (products adapted to it).
 */
public class PhoneModelInfo {
    private int mPhoneCode;
    private String mPhoneName;
    private Image mImage;

    public int getPhoneCode() {
        return mPhoneCode;
    }

    public String getPhoneName() {
        return mPhoneName;
    }

    public Image getImage() {
        return mImage;
    }

    /** The models of a reply whose data is their array; throws when data is no array. */
    public static ArrayList<PhoneModelInfo> valueOf(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray(Tags.DATA);
        ArrayList<PhoneModelInfo> list = new ArrayList<PhoneModelInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            PhoneModelInfo info = new PhoneModelInfo();
            info.mPhoneCode = item.getInt("phone_code");
            info.mPhoneName = item.optString("phone_name");
            info.mImage = new Image(item.optString("image_url"));
            list.add(info);
        }
        return list;
    }
}
