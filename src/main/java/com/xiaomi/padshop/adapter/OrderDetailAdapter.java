/*
 * Binds the products of one order to read-only rows showing photo, name, unit price, count and
 * line total. isEnabled returns false for every position, so rows can't be selected, and
 * bindBackground is left empty.
 */
package com.xiaomi.padshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.Order;

public class OrderDetailAdapter extends BaseDataAdapter<Order.ProductBrief> {

    /**
     * Kept so bindView can fill the price, count and total format strings.
     */
    private Context mContext;

    public OrderDetailAdapter(Context cxt) {
        super(cxt);
        mContext = cxt;
    }

    @Override
    public View newView(Context cxt, Order.ProductBrief data, ViewGroup vg) {
        return LayoutInflater.from(cxt).inflate(
                R.layout.order_detail_product_item, vg, false);
    }

    @Override
    public void bindView(View view, int position, Order.ProductBrief data) {
        ImageView productPhoto = (ImageView)view.findViewById(R.id.product_photo);
        TextView productTitle = (TextView)view.findViewById(R.id.product_title);
        TextView productPrice = (TextView)view.findViewById(R.id.product_price);
        TextView productSum = (TextView)view.findViewById(R.id.product_sum);
        TextView totalPrice = (TextView)view.findViewById(R.id.total_price);

        ImageLoader.getInstance().loadImage(productPhoto, data.mProductImage, null);
        productTitle.setText(data.mProductName);
        // Price, count and total are passed as format arguments, so how they read depends on the
        // string resources.
        productPrice.setText(mContext.getString(R.string.order_product_single_price,
                data.mProductPrice));
        productSum.setText(mContext.getString(R.string.order_product_count, data.mProductCount));
        totalPrice.setText(mContext.getString(R.string.order_product_total_price, data.mTotalPrice));
    }

    @Override
    protected void bindBackground(View view, int position) {
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
