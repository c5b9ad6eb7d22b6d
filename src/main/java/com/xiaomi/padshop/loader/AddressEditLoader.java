/*
 * Adds, edits or deletes a shipping address. The caller picks the operation with setOption and
 * fills the public request fields, then MyUpdateTask chooses the endpoint and parameters for that
 * option. parseResult reads data.result differently for each option and sets isSuc. TV addresses
 * add extra area parameters.
 */
package com.xiaomi.padshop.loader;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.shop.loader.BaseLoader;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import org.json.JSONObject;

public class AddressEditLoader extends BaseLoader {
    /**
     * When true, add and edit requests also send the area id and the address_name "TV".
     */
    private boolean mIsTvAddress;

    public AddressEditLoader(Context context, boolean isTvAddress) {
        super(context);
        setNeedDatabase(false);
        mIsTvAddress = isTvAddress;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected UpdateTask getUpdateTask() {
        return new MyUpdateTask();
    }

    @Override
    protected BaseResult parseResult(JSONObject json, BaseResult result) throws Exception {

        Result r = (Result) result;

        JSONObject data = json.optJSONObject("data");
        // Without a data object, isSuc stays null, so getCount reports 0.
        if (data != null) {
            switch (mOption) {
                // Success for an add is a non-empty returned id, which is also kept as the new
                // addressId.
                case OPTION_ADD:
                    r.addressId = data.optString("result");
                    r.isSuc = !TextUtils.isEmpty(r.addressId);
                    break;

                case OPTION_EDIT:
                    // An edit succeeds when result is a positive number: 1 gives true, while 0 or
                    // a missing value gives false.
                    r.isSuc = data.optInt("result") > 0;
                    break;

                case OPTION_DELETE:
                    // A delete counts as successful unless the base result reports an error.
                    r.isSuc = !r.isError();
                    break;

                default:
                    break;
            }
        }
        return r;
    }

    @Override
    protected BaseResult getResultInstance() {
        return new Result();
    }

    public static final int OPTION_ADD = 0;

    public static final int OPTION_EDIT = 1;

    public static final int OPTION_DELETE = 2;

    /**
     * Request input fields read by MyUpdateTask; addressId is sent only for edit and delete.
     */
    public String addressId;

    public String consignee;

    public String provinceId;

    public String cityId;

    public String districtId;

    public String address;

    public String zipcode;

    public String tel;

    public String areaId;

    /**
     * Defaults to 0, which is OPTION_ADD.
     */
    private int mOption;

    public void setOption(int option) {
        mOption = option;
    }

    private class MyUpdateTask extends UpdateTask {
        @Override
        protected Request getRequest() {
            // Any option other than add or edit is sent to the delete endpoint.
            Request r = new Request(mOption == OPTION_ADD ? HostManager.getAddAddressInfo()
                    : (mOption == OPTION_EDIT ? HostManager.getEditAddressInfo() : HostManager
                            .getDelAddressInfo()));

            if (mOption == OPTION_EDIT || mOption == OPTION_DELETE) {
                r.addParam("address_id", addressId);
            }

            // Delete requests carry only the address id; add and edit send the full address.
            if (mOption == OPTION_ADD || mOption == OPTION_EDIT) {
                r.addParam("consignee", consignee);
                r.addParam("province_id", provinceId);
                r.addParam("city_id", cityId);
                r.addParam("district_id", districtId);
                r.addParam("address", address);
                r.addParam("zipcode", zipcode);
                r.addParam("tel", tel);
                if (mIsTvAddress) {
                    r.addParam("area", areaId);
                    r.addParam("address_name", "TV");
                }
            }

            return r;
        }
    }

    public static final class Result extends BaseResult {
        public Boolean isSuc = null;

        public String addressId;

        @Override
        public BaseResult shallowClone() {
            Result newResult = new Result();

            newResult.isSuc = isSuc;
            newResult.addressId = addressId;

            return newResult;
        }

        @Override
        protected int getCount() {
            return isSuc == null ? 0 : 1;
        }
    }
}
