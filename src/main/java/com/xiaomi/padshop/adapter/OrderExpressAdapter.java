/*
 * Binds the tracking steps of a shipment into a timeline list. Each row shows its text and a time,
 * and gets a marker image by its place in the list. The first row gets the arrival marker, the
 * last gets the start marker, and the rows between get the middle marker.
 */
package com.xiaomi.padshop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.BaseActivity;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.model.Order;
import com.xiaomi.shop.util.Utils;

public class OrderExpressAdapter extends BaseDataAdapter<Order.OrderExpressTrace> {

    private Context mContext;

    public OrderExpressAdapter(Context cxt) {
        super(cxt);
        mContext = cxt;
    }

    @Override
    public View newView(Context cxt, Order.OrderExpressTrace data, ViewGroup vg) {
        return LayoutInflater.from(cxt).inflate(
                R.layout.order_express_trace_item, vg, false);
    }

    @Override
    public void bindView(View view, int position, Order.OrderExpressTrace data) {
        TextView arrivalInfo = (TextView)view.findViewById(R.id.arrival);
        TextView time = (TextView)view.findViewById(R.id.time);
        ImageView img = (ImageView)view.findViewById(R.id.img);
        arrivalInfo.setText(data.mText);
        // Default rows hold a raw time that Utils formats, with the context cast to BaseActivity.
        // Head rows show their time text as is. Any other type leaves the time view unchanged.
        if (TextUtils.equals(data.mType, "express_list_type_default")) {
            time.setText(Utils.DateTime.formatTimeYMDHMS((BaseActivity) mContext, data.mTime));
        } else if (TextUtils.equals(data.mType, "express_list_type_head")) {
            time.setText(data.mTime);
        }

        // A single step gets only the start marker. With three steps, positions 0, 1 and 2 get
        // arrival, middle and start.
        if (getCount() == 1) {
            img.setBackgroundResource(R.drawable.express_start);
        } else {
            if (position == 0) {
                img.setBackgroundResource(R.drawable.express_arrival);
            } else if (position == getCount() - 1) {
                img.setBackgroundResource(R.drawable.express_start);
            } else {
                img.setBackgroundResource(R.drawable.express_middle);
            }
        }

    }

}
