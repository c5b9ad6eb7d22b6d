/*
 * Shows one order row with its status, time, fee, consignee and a few product thumbnails.
 * Construction only stores the Context. newView must run before bindView to inflate the layout,
 * set the image limit and find the child views, and bindView then fills them from an OrderPreview.
 * The order's status code and delivery data decide which of the pay and express buttons appear,
 * and where a tap on the row or on either button leads.
 */
package com.xiaomi.padshop.adapter.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.activity.BaseActivity;
import com.xiaomi.padshop.activity.ExpressActivity;
import com.xiaomi.padshop.activity.OrderDeliverActivity;
import com.xiaomi.padshop.activity.OrderDeliverListActivity;
import com.xiaomi.padshop.activity.OrderDetailActivity;
import com.xiaomi.padshop.activity.PaymentActivity;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.Image;
import com.xiaomi.shop.model.OrderPreview;
import com.xiaomi.shop.util.Utils;

import java.util.ArrayList;

public class OrderItemView extends LinearLayout {
    public static final long MONTH_TIME = 30 * 24 * 60 * 60;
    public static final int IMAGE_SIZE = (int) ShopApp.getContext().getResources().getDimension(R.dimen.order_list_item_image_size);
    /**
     * newView sets this to 4 in landscape and 3 otherwise, and the thumbnail loop in bindView
     * reads it.
     */
    public int MAX_IMAGE_COUNT;

    TextView mOrderStatusTx;
    TextView mOrderAddTimeTx;
    TextView mOrderPriceTx;
    TextView mOrderConsigneeTx;
    Button mOrderPayBtn;
    Button mOrderExpressBtn;
    LinearLayout mImageContainer;

    private Context mContext;
    View mRootView;

    public OrderItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public OrderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public OrderItemView(Context context) {
        super(context);
        init(context, null, 0);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The view fields stay null until newView is called.
        mContext = context;

    }

    public void newView(){
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.order_list_item, this);
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
            MAX_IMAGE_COUNT = 4;
        }else {
            MAX_IMAGE_COUNT=3;
        }

        mOrderStatusTx = (TextView) mRootView.findViewById(R.id.order_status);
        mOrderAddTimeTx = (TextView) mRootView.findViewById(R.id.order_add_time);
        mOrderPriceTx = (TextView) mRootView.findViewById(R.id.order_price);
        mOrderConsigneeTx = (TextView) mRootView.findViewById(R.id.order_consignee);
        mOrderPayBtn = (Button) mRootView.findViewById(R.id.order_item_pay);
        mOrderExpressBtn = (Button) mRootView.findViewById(R.id.order_item_express);
        mImageContainer = (LinearLayout) mRootView.findViewById(R.id.order_image_container);
    }

    public void bindView(final OrderPreview data) {

        mOrderStatusTx.setText(mContext.getString(R.string.order_list_status, data.getOrderStatusString()));
        mOrderAddTimeTx.setText(mContext.getString(R.string.order_list_time, Utils.DateTime.formatTimeYMDHM(mContext, data.getAddTime())));
        mOrderPriceTx.setText(mContext.getString(R.string.order_list_fee, data.getFee()));
        mOrderConsigneeTx.setText(mContext.getString(R.string.order_consignee, data.getConsignee()));

        final ArrayList<Image> images = data.getImages();

        // The container is cleared on each bind so that images from a previous order do not
        // remain. Images beyond MAX_IMAGE_COUNT are skipped; for example, four images in portrait
        // give three thumbnails.
        mImageContainer.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            if (i < MAX_IMAGE_COUNT) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(IMAGE_SIZE, IMAGE_SIZE);
                layoutParams.rightMargin = (int) mContext.getResources().getDimension(R.dimen.order_list_item_image_padding);
                layoutParams.gravity = Gravity.CENTER;
                ImageView imageView = new ImageView(mContext);
                ImageLoader.getInstance().loadImage(imageView, images.get(i), null);
                mImageContainer.addView(imageView, layoutParams);
            }
        }

        // With more than one delivery, the order_deliver_info text, formatted with the count, is
        // appended to the status line; for example, a count of 2 adds that text with 2. This
        // replaces the status text set at the top of the method.
        if(data.getDeliverCount()>1) {

            mOrderStatusTx.setText(mContext.getString(R.string.order_list_status, data.getOrderStatusString()) + mContext.getString(R.string.order_deliver_info, data.getDeliverCount()));
        }else {
            mOrderStatusTx.setText(mContext.getString(R.string.order_list_status, data.getOrderStatusString()));
        }

        // Status code 3 shows only the pay button. Otherwise, if there is at least one delivery,
        // both buttons start hidden and the express button appears only when some entry in the
        // deliver status list equals 1. For example, [0, 1, 0] hides both at index 0, then shows
        // express at index 1 and stops. With no deliveries, or with a null status list, both
        // buttons stay hidden.
        if (data.getOrderStatus() == 3) {
            mOrderPayBtn.setVisibility(View.VISIBLE);
            mOrderExpressBtn.setVisibility(View.GONE);
        } else if(data.getDeliverCount() > 0) {
            mOrderExpressBtn.setVisibility(View.GONE);
            mOrderPayBtn.setVisibility(View.GONE);

            if (data.getDeliverStatusList() != null) {
                for (int i = 0; i < data.getDeliverStatusList().size(); i++) {
                    if (data.getDeliverStatusList().get(i) == 1) {
                        mOrderExpressBtn.setVisibility(View.VISIBLE);
                        mOrderPayBtn.setVisibility(View.GONE);
                        break;
                    } else {
                        mOrderExpressBtn.setVisibility(View.GONE);
                        mOrderPayBtn.setVisibility(View.GONE);
                    }
                }
            }
        }else{
            mOrderExpressBtn.setVisibility(View.GONE);
            mOrderPayBtn.setVisibility(View.GONE);

        }
        // Every listener here casts mContext to BaseActivity, so this view must be created with a
        // BaseActivity context.
        mRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the same threshold as the status suffix: more than one delivery opens
                // the delivery screen, and otherwise order detail opens.
                if (data.getDeliverCount()>1) {
                    OrderDeliverActivity.launch((BaseActivity) mContext, data.getOrderId());
                } else {

                    OrderDetailActivity.launch((BaseActivity) mContext, data.getOrderId());
                }
            }
        });
        mOrderPayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PaymentActivity.launch((BaseActivity) mContext, data.getOrderId(), false);
            }
        });
        mOrderExpressBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // A single deliver id opens ExpressActivity for that id, and several ids open the
                // delivery list for the whole order. A null or empty list makes the tap do
                // nothing.
                if (data.getDeliverIdList() != null && data.getDeliverIdList().size() == 1) {
                    ExpressActivity.launch((BaseActivity) mContext, data.getDeliverIdList().get(0));
                } else if (data.getDeliverIdList() != null && data.getDeliverIdList().size() > 1) {
                    OrderDeliverListActivity.launch((BaseActivity) mContext, data.getOrderId());
                }
            }
        });
    }

}
