/*
 * Feeds order previews into a list by handing row work to OrderItemView. newView builds and
 * prepares the view, and bindView casts it back and passes it the data.
 */
package com.xiaomi.padshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.adapter.view.OrderItemView;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.model.OrderPreview;

public class OrderListAdapter extends BaseDataAdapter<OrderPreview> {

    /**
     * Read from resources when the class loads, so ShopApp's context must already be set by then.
     */
    public static final int IMAGE_SIZE = (int)ShopApp.getContext().getResources().
            getDimension(R.dimen.order_list_item_image_size);

    /**
     * Thirty days in seconds: 3600 * 24 * 30 = 2,592,000.
     */
    public static final long MONTH_TIME = (3600 * 24 * 30);

    public OrderListAdapter(Context cxt) {
        super(cxt);
    }

    @Override
    public View newView(Context cxt, OrderPreview data, ViewGroup vg) {
        OrderItemView view = new OrderItemView(cxt);
        view.newView();
        return view;
    }

    @Override
    public void bindView(View view, int position, OrderPreview data) {
        ((OrderItemView)view).bindView(data);
    }
}
