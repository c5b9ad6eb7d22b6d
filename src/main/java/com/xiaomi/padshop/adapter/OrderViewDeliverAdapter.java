/*
 * Builds one list row per delivery of an order, showing the delivery id, its status, a numbered
 * title, an optional courier block and a stack of product sub-rows. The base adapter supplies each
 * row through newView and then bindView, and bindView re-fills every child each time. Tapping the
 * courier block opens the tracking screen for that delivery id. Rows themselves are not
 * selectable, and no background is applied to them.
 */
package com.xiaomi.padshop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.BaseActivity;
import com.xiaomi.padshop.activity.ExpressActivity;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.Order;

import java.util.ArrayList;

public class OrderViewDeliverAdapter extends BaseDataAdapter<Order.DeliverOrder> {

    public OrderViewDeliverAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, Order.DeliverOrder data, ViewGroup parent) {
        // The inflated row is not attached to the parent here, but the parent's layout params are
        // still applied to it.
        return LayoutInflater.from(context).inflate(R.layout.order_deliver_item, parent, false);
    }

    @Override
    public void bindView(View view, final int position, final Order.DeliverOrder data) {
        // Views are looked up on every bind, and the adapter does not cache them in a holder.
        View expressView = (View) view.findViewById(R.id.express_container);
        LinearLayout productView = (LinearLayout) view.findViewById(R.id.prodct_container);
        TextView deliverIdView = (TextView) view.findViewById(R.id.deliver_id);
        TextView deliverStatusView = (TextView) view.findViewById(R.id.order_deliver_status);
        TextView deliverTitle = (TextView) view.findViewById(R.id.item_title);
        TextView text = (TextView) view.findViewById(R.id.order_express_name);
        TextView snText = (TextView) view.findViewById(R.id.order_express_sn);
        ImageView arrowImage = (ImageView) view.findViewById(R.id.express_arrow_right);
        deliverIdView.setText(data.mDeliverId);
        deliverStatusView.setText(data.mOrderStatusInfo);
        
        // The id is copied into a final local so the click listener below can use it after
        // bindView returns.
        final String deliverId = data.mDeliverId;
        
        // The position is zero-based, so the first delivery (position 0) gets a title formatted
        // with 1.
        deliverTitle.setText(mContext.getString(R.string.deliver_title_info, position + 1));

        Order.OrderExpress express = data.mDeliveExpress;
        // The courier block is filled only when express info exists with a non-empty name; without
        // a tracking number it is shown but not tappable.
        if (express != null && !TextUtils.isEmpty(express.mExpressName)) {
            expressView.setVisibility(View.VISIBLE);
            text.setText(express.mExpressName);
            snText.setText(express.mExpressSN);
            // Enabled state and arrow are set back to their defaults before the check below, so a
            // reused view does not keep the disabled state from an earlier bind.
            expressView.setEnabled(true);
            arrowImage.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(express.mExpressSN)) {
                expressView.setEnabled(false);
                arrowImage.setVisibility(View.GONE);
            }
        } else {
            expressView.setVisibility(View.GONE);
        }

        // The listener is attached even when the block is hidden or disabled; a disabled view does
        // not deliver clicks. The cast requires the adapter's context to be a BaseActivity, or a
        // tap throws ClassCastException.
        expressView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ExpressActivity.launch((BaseActivity)mContext, deliverId);
            }
        });

        // Product rows from a previous bind are cleared first; without this they would pile up
        // each time the row is rebound.
        productView.removeAllViewsInLayout();

        ArrayList<Order.ProductBrief> products = data.mDeliveProducts;
        if (products != null && products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                    // The product row is inflated without a parent, so its layout params are set
                    // explicitly on the next lines.
                    View productViewItem = LayoutInflater.from(mContext).inflate(R.layout.order_deliver_product_item, null);
                    Order.ProductBrief brief = products.get(i);
                    productViewItem.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));

                    ImageView image = (ImageView) productViewItem.findViewById(R.id.product_photo);
                    TextView title = (TextView) productViewItem.findViewById(R.id.product_title);
                    TextView price = (TextView) productViewItem.findViewById(R.id.product_price);
                    TextView totalPrice = (TextView) productViewItem.findViewById(R.id.total_price);
                    TextView count = (TextView) productViewItem.findViewById(R.id.product_sum);
                    LinearLayout border = (LinearLayout) productViewItem.findViewById(R.id.border);
                    // The divider is hidden only under the last product; with 3 products, items 0
                    // and 1 show it and item 2 does not.
                    if (i == products.size() - 1) {
                        border.setVisibility(View.GONE);
                    } else {
                        border.setVisibility(View.VISIBLE);
                    }
                    ImageLoader.getInstance().loadImage(image, products.get(i).mProductImage, null);
                    title.setText(products.get(i).mProductName);
                    totalPrice.setText(mContext.getString(R.string.order_product_total_price, products.get(i).mTotalPrice));
                    price.setText(mContext.getString(R.string.order_product_single_price, products.get(i).mProductPrice));
                    count.setText(mContext.getString(R.string.order_product_count, products.get(i).mProductCount));
                    productView.addView(productViewItem);
            }
        }
    }

    /**
     * Returning false for every position makes no row selectable as a list item, so only the
     * courier block reacts to taps.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Left empty so no background is applied to delivery rows.
     */
    @Override
    protected void bindBackground(View view, int position) {
    }

}
