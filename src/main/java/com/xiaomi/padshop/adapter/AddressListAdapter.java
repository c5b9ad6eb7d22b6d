package com.xiaomi.padshop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.AddressEditActivity;
import com.xiaomi.padshop.activity.AddressTvActivity;
import com.xiaomi.padshop.activity.BaseActivity;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.model.AddressInfo;

/**
 * Saved addresses to choose from: each row shows the consignee, region and street, is tagged with
 * its AddressInfo, shows its check image only on the chosen address, and its edit button opens the
 * address in the edit screen that fits it (area id 0: AddressEditActivity, else
 * AddressTvActivity). The context must be a BaseActivity.
 */
public class AddressListAdapter extends BaseDataAdapter<AddressInfo> {

    private String mCheckedAddressId;

    public AddressListAdapter(Context context, String checkedAddressId) {
        super(context);
        mCheckedAddressId = checkedAddressId;
    }

    public void setCheckedAddressId(String addressId) {
        mCheckedAddressId = addressId;
        notifyDataSetChanged();
    }

    @Override
    public View newView(Context context, AddressInfo data, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.address_list_item, null);
    }

    @Override
    public void bindView(View view, int position, final AddressInfo data) {
        TextView up = (TextView) view.findViewById(R.id.address_item_up);
        TextView middle = (TextView) view.findViewById(R.id.address_item_middle);
        TextView bottom = (TextView) view.findViewById(R.id.address_item_bottom);
        up.setText(data.getConsignee() + "  " + data.getTel());
        middle.setText(data.getProvince() + " " + data.getCity());
        bottom.setText(data.getDistrict() + " " + data.getAddress() + " " + data.getZipCode());
        view.findViewById(R.id.tv_address_tips_container).setVisibility(
                data.getAreaId() == 0 ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.img).setVisibility(
                TextUtils.equals(data.getAddressId(), mCheckedAddressId)
                        ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.getAreaId() == 0) {
                    AddressEditActivity.launch((BaseActivity) mContext, data, false);
                } else {
                    AddressTvActivity.launch((BaseActivity) mContext, data, false);
                }
            }
        });
        view.setTag(data);
    }
}
