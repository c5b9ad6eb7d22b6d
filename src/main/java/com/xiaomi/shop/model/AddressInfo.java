/*
 * Holds one delivery address, read from a server reply or passed between screens in a Parcel.
 * valueOf reads the flat fields and the four region objects and passes them to the constructor.
 * writeToParcel and CREATOR write and read the same fields in constructor order, so an address
 * comes through a Parcel intact.
 */
package com.xiaomi.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One saved delivery address: the consignee, the street, and the region it lies in (province,
 * city, district, and for TV addresses an area; area id 0 means an ordinary address).
 */
public class AddressInfo implements Parcelable {
    private String mAddressId;
    private String mConsignee;
    private String mAddress;
    private String mZipCode;
    private String mTel;
    private String mArea;
    private int mAreaId;
    private String mProvince;
    private int mProvinceId;
    private String mCity;
    private int mCityId;
    private String mDistrict;
    private int mDistrictId;
    /** Whether the server lets the user add another address beside this one. */
    public boolean allowAddMore;

    public AddressInfo(String addressId, String consignee, String address, String zipCode,
            String tel, String area, int areaId, String province, int provinceId, String city,
            int cityId, String district, int districtId, boolean allowAddMore) {
        mAddressId = addressId;
        mConsignee = consignee;
        mAddress = address;
        mZipCode = zipCode;
        mTel = tel;
        mArea = area;
        mAreaId = areaId;
        mProvince = province;
        mProvinceId = provinceId;
        mCity = city;
        mCityId = cityId;
        mDistrict = district;
        mDistrictId = districtId;
        this.allowAddMore = allowAddMore;
    }

    /**
     * Reads one address of the address list: address_id, consignee, address, zipcode, tel,
     * province/city/district/area as {"id", "name"} objects, and allow_add_more.
     */
    public static AddressInfo valueOf(JSONObject json) {
        // Each region is read through region(), so a reply that lacks the area object yields area
        // name "" and area id 0, which marks an ordinary address.
        JSONObject area = region(json, "area");
        JSONObject province = region(json, "province");
        JSONObject city = region(json, "city");
        JSONObject district = region(json, "district");
        // A missing allow_add_more gives true, so the user may add addresses unless the server
        // says no; missing strings come through as "" and missing ints as 0.
        return new AddressInfo(json.optString("address_id"), json.optString("consignee"),
                json.optString("address"), json.optString("zipcode"), json.optString("tel"),
                area.optString("name"), area.optInt("id"), province.optString("name"),
                province.optInt("id"), city.optString("name"), city.optInt("id"),
                district.optString("name"), district.optInt("id"),
                json.optBoolean("allow_add_more", true));
    }

    private static JSONObject region(JSONObject json, String key) {
        JSONObject region = json.optJSONObject(key);
        // An empty object stands in for a missing or non-object entry, so the optString and optInt
        // calls on it give "" and 0 instead of failing on null.
        return region == null ? new JSONObject() : region;
    }

    public String getAddressId() {
        return mAddressId;
    }

    public String getConsignee() {
        return mConsignee;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public String getTel() {
        return mTel;
    }

    public String getArea() {
        return mArea;
    }

    public int getAreaId() {
        return mAreaId;
    }

    /**
     * Only the area id has a setter; every other field is fixed once the object is constructed.
     */
    public void setAreaId(int areaId) {
        mAreaId = areaId;
    }

    public String getProvince() {
        return mProvince;
    }

    public int getProvinceId() {
        return mProvinceId;
    }

    public String getCity() {
        return mCity;
    }

    public int getCityId() {
        return mCityId;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public int getDistrictId() {
        return mDistrictId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the exact order the constructor takes them, and CREATOR reads
        // them back in that order, so adding or moving a field here needs the same change there.
        dest.writeString(mAddressId);
        dest.writeString(mConsignee);
        dest.writeString(mAddress);
        dest.writeString(mZipCode);
        dest.writeString(mTel);
        dest.writeString(mArea);
        dest.writeInt(mAreaId);
        dest.writeString(mProvince);
        dest.writeInt(mProvinceId);
        dest.writeString(mCity);
        dest.writeInt(mCityId);
        dest.writeString(mDistrict);
        dest.writeInt(mDistrictId);
        // The boolean is written as int 1 or 0 and read back as != 0.
        dest.writeInt(allowAddMore ? 1 : 0);
    }

    public static final Creator<AddressInfo> CREATOR = new Creator<AddressInfo>() {
        @Override
        public AddressInfo createFromParcel(Parcel in) {
            // Reads follow writeToParcel's order one for one: six strings, then int, string, int,
            // string, int, string, int, and finally the flag.
            return new AddressInfo(in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readInt(),
                    in.readString(), in.readInt(), in.readString(), in.readInt(),
                    in.readString(), in.readInt(), in.readInt() != 0);
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }
    };
}
