/*
 * Holds one phone sales record (phone name, sales time, IMEI, unique code) as mutable strings.
 * fromJSONObject builds a record from the response's "data" object, and the getters and setters
 * only store and return those values.
 */
package com.xiaomi.shop.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPhoneSalesRecordInfo {

    private String mMiPhoneName;

    private String mSalesTime;

    private String mImei;

    private String mUniquecode;

    public MiPhoneSalesRecordInfo(String miPhoneName, String salesTime, String imei,
            String uniquecode) {
        super();
        mMiPhoneName = miPhoneName;
        mSalesTime = salesTime;
        mImei = imei;
        mUniquecode = uniquecode;
    }

    public String getMiPhoneName() {
        return mMiPhoneName;
    }

    public void setMiPhoneName(String miPhoneName) {
        this.mMiPhoneName = miPhoneName;
    }

    public String getSalesTime() {
        return mSalesTime;
    }

    public void setSalesTime(String salesTime) {
        this.mSalesTime = salesTime;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String imei) {
        this.mImei = imei;
    }

    public String getUniquecode() {
        return mUniquecode;
    }

    public void setUniquecode(String uniquecode) {
        this.mUniquecode = uniquecode;
    }

    /**
     * Returns null when Tags.isJSONResultOK rejects the response. Otherwise all four keys must be
     * present in "data", because getString throws JSONException on a missing key and that
     * exception reaches the caller.
     */
    public static MiPhoneSalesRecordInfo fromJSONObject(JSONObject json) throws JSONException {
        MiPhoneSalesRecordInfo miPhoneSalesRecordInfo = null;

        if (Tags.isJSONResultOK(json)) {
            JSONObject miHomeJsonObject = json.getJSONObject("data");
            if (miHomeJsonObject != null) {
                // goods_name becomes the phone name and add_time the sales time. All four values
                // are kept as raw strings with no date or number parsing.
                String miPhoneName = miHomeJsonObject.getString("goods_name");
                String salesTime = miHomeJsonObject.getString("add_time");
                String imei = miHomeJsonObject.getString("imei");
                String uniquecode = miHomeJsonObject.getString("uniquecode");
                miPhoneSalesRecordInfo =
                        new MiPhoneSalesRecordInfo(miPhoneName, salesTime, imei, uniquecode);
            }
        }
        return miPhoneSalesRecordInfo;
    }

}
