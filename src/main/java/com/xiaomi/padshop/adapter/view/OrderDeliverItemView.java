/*
 * Shows one delivery row of an order list. Construction only keeps the Context. newView must be
 * called next to inflate the layout, pick the image limit from orientation and find the child
 * views, and only after that can bindView fill them from an OrderDeliverInfo. A tap on the row
 * opens the delivery screen or the order detail screen, depending on how often the row's order id
 * appears in the info's id list.
 */
package com.xiaomi.padshop.adapter.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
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
import com.xiaomi.padshop.activity.OrderDetailActivity;
import com.xiaomi.padshop.model.OrderDeliverInfo;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.Image;
import com.xiaomi.shop.util.Utils;

import java.util.ArrayList;

public class OrderDeliverItemView extends LinearLayout {
    public static final long MONTH_TIME = 30 * 24 * 60 * 60;
    /**
     * This is read once, when the class first loads, through ShopApp's context rather than this
     * view's, so that context must already exist by then.
     */
    public static final int IMAGE_SIZE = (int) ShopApp.getContext().getResources().getDimension(R.dimen.order_list_item_image_size);
    /**
     * newView sets this to 4 in landscape and 3 otherwise. It stays 0 until newView runs.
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

    public OrderDeliverItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public OrderDeliverItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public OrderDeliverItemView(Context context) {
        super(context);
        init(context, null, 0);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The view fields stay null until newView is called.
        mContext = context;

    }

    public void newView(){
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.order_list_item, this);
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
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

    public void bindView(final OrderDeliverInfo data) {

        mOrderStatusTx.setText(mContext.getString(R.string.order_list_status, data.mOrderStatusInfo));
        mOrderAddTimeTx.setText(mContext.getString(R.string.order_list_time, Utils.DateTime.formatTimeYMDHM(mContext, data.mTime)));
        mOrderConsigneeTx.setText("");

        // Price, consignee and the pay button are hidden for every delivery row. The express
        // button keeps whatever visibility the layout gives it.
        mOrderPayBtn.setVisibility(View.GONE);
        mOrderPriceTx.setVisibility(View.GONE);
        mOrderConsigneeTx.setVisibility(View.GONE);

        final ArrayList<Image> images = data.mImages;

        // Old thumbnails are cleared first so that rebinding does not stack them. After that, at
        // most MAX_IMAGE_COUNT are added; for example, five images in portrait give three
        // thumbnails.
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
        // This counts the entries of mOrderIdList that equal this row's order id; for example,
        // ["a","b","a"] with id "a" gives 2.
        int index=0;
        for (int i = 0; i < data.mOrderIdList.size(); i++) {
            if(TextUtils.equals(data.mOrderId,data.mOrderIdList.get(i)))
                index++;

        }
        // The count is stored as the root's tag and read back in the click handler. The tag must
        // stay an Integer for the cast there to work.
        mRootView.setTag(Integer.valueOf(index));
        mRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A count above 1 opens the delivery screen, and 1 or 0 opens order detail. Both
                // calls need the view's context to be a BaseActivity.
                if ((int)view.getTag()>1) {
                    OrderDeliverActivity.launch((BaseActivity) mContext, data.mOrderId);
                } else {

                    OrderDetailActivity.launch((BaseActivity) mContext, data.mOrderId);
                }
            }
        });

        mOrderExpressBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ExpressActivity.launch((BaseActivity) mContext, data.mDeliverId);
            }
        });
    }

}
