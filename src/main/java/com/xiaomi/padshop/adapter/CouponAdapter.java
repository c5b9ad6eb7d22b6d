/*
 * Binds coupon entries to picker rows and marks the row whose coupon id matches the selected one.
 * setCheckedCouponId records the selection and redraws the list. Each bindView then compares its
 * row's id with the selection to set the check image's selected state. Every row view also carries
 * its coupon id as its tag.
 */
package com.xiaomi.padshop.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.model.CouponListInfo;

public class CouponAdapter extends BaseDataAdapter<CouponListInfo.Item> {

   private Context mContext;
   /**
    * Null means no coupon is checked, so no row is marked.
    */
   private String mCouponId = null;

   public CouponAdapter(Context context) {
      super(context);
      mContext = context;
   }

   @Override
   public View newView(Context cxt, CouponListInfo.Item data, ViewGroup vg) {
       return LayoutInflater.from(cxt).inflate(
               R.layout.coupon_picker_item, vg, false);
   }

   public void setCheckedCouponId(String couponId) {
       mCouponId = couponId;
       // Rebinds the visible rows so the old check clears and the new one appears.
       notifyDataSetChanged();
   }

   @Override
   public void bindView(View view, int position, CouponListInfo.Item data) {
       TextView couponValue = (TextView)view.findViewById(R.id.coupon_value);
       TextView couponDesc = (TextView)view.findViewById(R.id.coupon_name);
       TextView couponValueDesc = (TextView)view.findViewById(R.id.coupon_value_desc);
       TextView time = (TextView)view.findViewById(R.id.coupon_time);
       ImageView check = (ImageView)view.findViewById(R.id.img_check);
       LinearLayout sumContainer = (LinearLayout)view.findViewById(R.id.coupon_sum_container);

       couponValue.setText(data.getValue());
       couponDesc.setText(data.getCouponName());
       couponValueDesc.setText(data.getValueDesc().trim());
       // The template receives the begin time first and the end time second.
       time.setText(String.format(mContext.getString(
               R.string.coupon_expired_template), data.getBeginTime(), data.getEndTime()));
       view.setTag(data.getCouponId());
       // Both branches set the state explicitly because a recycled row keeps its previous selected
       // state.
       if (mCouponId != null && TextUtils.equals(data.getCouponId(), mCouponId)) {
           check.setSelected(true);
       } else {
           check.setSelected(false);
       }

       // Orientation is read on every bind, so rows bound after a rotation show the sum container
       // only in landscape.
       if (mContext.getResources().getConfiguration()
               .orientation == Configuration.ORIENTATION_LANDSCAPE) {
           sumContainer.setVisibility(View.VISIBLE);
       } else {
           sumContainer.setVisibility(View.GONE);
       }
   }

    /**
     * Left empty, so the base class's background step does nothing for these rows.
     */
    @Override
    protected void bindBackground(View view, int position) {
    }

}
