/*
 * Shows one coupon row. The layout is inflated and its child views are found once, at
 * construction, and bindView then fills them from a CouponListInfo.Item. The coupon's stat string
 * picks the colours and the status label, and the device orientation decides whether the value
 * block is shown.
 */
package com.xiaomi.padshop.adapter.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.model.CouponListInfo;

public class CouponItemView extends LinearLayout {
    TextView value;
    TextView name;
    TextView desc;
    TextView time;
    TextView expired;
    ImageView img;
    View couponValueContainer;

    private Context mContext;
    public CouponItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public CouponItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CouponItemView(Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle){
        mContext=context;
        // Inflating with this as the parent attaches the layout's children to this view. Every
        // constructor passes through here, so all the fields are set before bindView can run.
        View rootView = LayoutInflater.from(context).inflate(R.layout.coupon_picker_item, this);
        couponValueContainer=rootView.findViewById(R.id.coupon_sum_container);
        value = (TextView) rootView.findViewById(R.id.coupon_value);
        name = (TextView) rootView.findViewById(R.id.coupon_name);
        desc = (TextView) rootView.findViewById(R.id.coupon_value_desc);
        time = (TextView) rootView.findViewById(R.id.coupon_time);
        expired = (TextView) rootView.findViewById(R.id.coupon_expired);
        img=(ImageView)rootView.findViewById(R.id.img_check);

    }

    public void bindView(CouponListInfo.Item data) {
        // The check image is hidden on every bind, so this row never shows it.
        img.setVisibility(View.GONE);
        value.setText(data.getValue());
        name.setText(data.getCouponName());
        desc.setText(data.getValueDesc().trim());
        // The template gets the begin time first and the end time second, and fills its format
        // slots in that order.
        time.setText(String.format(mContext.getString(R.string.coupon_expired_template), data.getBeginTime(), data.getEndTime()));

        // Only the exact strings "used" and "expired" grey the row out; any other stat, null
        // included, gets the red and black active style. Every branch sets the background, all
        // three text colours and the status label, so nothing from an earlier bind of this view
        // carries over.
        if (TextUtils.equals("used",data.getStat())) {
            expired.setText(mContext.getString(R.string.coupon_used));
            couponValueContainer.setBackgroundColor(getResources().getColor(R.color.grey_coupon));
            name.setTextColor(getResources().getColor(R.color.text_grey));
            desc.setTextColor(getResources().getColor(R.color.text_grey));
            time.setTextColor(getResources().getColor(R.color.text_grey));
        } else if (TextUtils.equals("expired",data.getStat())) {
            couponValueContainer.setBackgroundColor(getResources().getColor(R.color.grey_coupon));
            name.setTextColor(getResources().getColor(R.color.text_grey));
            desc.setTextColor(getResources().getColor(R.color.text_grey));
            time.setTextColor(getResources().getColor(R.color.text_grey));
            expired.setText(mContext.getString(R.string.coupon_expired));
        } else {
            couponValueContainer.setBackgroundColor(getResources().getColor(R.color.red));
            name.setTextColor(getResources().getColor(R.color.text_black));
            desc.setTextColor(getResources().getColor(R.color.text_black));
            time.setTextColor(getResources().getColor(R.color.text_black));
            expired.setText("");
        }
        // The value block shows only in landscape. In portrait it is set to GONE, so it also gives
        // up its space in the layout instead of leaving a blank gap.
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
            couponValueContainer.setVisibility(View.VISIBLE);
        }else {
            couponValueContainer.setVisibility(View.GONE);
        }
    }
}
