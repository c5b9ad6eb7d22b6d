/*
 * Binds shopping cart entries to list rows and turns row button taps into quantity edits or
 * deletions on the hosting CartActivity. bindView fills the image, title, gift marker, unit price,
 * count and total. It tags the minus, add and delete buttons with the row's node so the shared
 * onClick can recover it. Deletion goes through a confirmation dialog whose positive button also
 * reports to onClick. The id to delete is held in mDeleteItemId between showing the dialog and the
 * confirmation. The context must be a CartActivity, since both mContext casts depend on it.
 */
package com.xiaomi.padshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.activity.CartActivity;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.ShoppingCartListInfo.Item;
import com.xiaomi.shop.widget.BaseAlertDialog;

public class CartListAdapter extends BaseDataAdapter<Item.CartListNode> implements
        View.OnClickListener {

    /**
     * Built on the first delete request and reused for every later one.
     */
    private BaseAlertDialog mDeleteAlertDialog;

    /**
     * Item awaiting delete confirmation; each alertDelete call overwrites it.
     */
    private String mDeleteItemId;

    public CartListAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, Item.CartListNode data, ViewGroup vg) {
        return LayoutInflater.from(context).inflate(
                R.layout.cart_list_item, null, false);
    }

    @Override
    public void bindView(View v, int position, Item.CartListNode data) {

        ImageView img = (ImageView) v.findViewById(R.id.img);
        TextView name = (TextView) v.findViewById(R.id.name);
        View giftSign = v.findViewById(R.id.giftSign);
        TextView price = (TextView) v.findViewById(R.id.price);
        View minus = v.findViewById(R.id.minus);
        TextView num = (TextView) v.findViewById(R.id.num);
        View add = v.findViewById(R.id.add);
        TextView totalPrice = (TextView) v.findViewById(R.id.totalPrice);
        View delete = v.findViewById(R.id.delete);

        ImageLoader.getInstance().loadImage(img, data.getThumbnail(), 0);
        name.setText(data.getTitle());
        // The gift marker shows only when the show type is exactly "gift".
        giftSign.setVisibility(data.getShowType().equals("gift") ? View.VISIBLE : View.GONE);
        price.setText(ShopApp.getContext().getResources().getString(R.string.xx_yuan, data.getPrice()));
        num.setText("" + data.getCount());
        totalPrice.setText(ShopApp.getContext().getResources().getString(R.string.xx_yuan, data.getTotal()));

        minus.setOnClickListener(this);
        // Tags are reset on every bind, so a recycled row's buttons always carry the node
        // currently shown.
        minus.setTag(data);
        add.setOnClickListener(this);
        add.setTag(data);
        delete.setOnClickListener(this);
        delete.setTag(data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The confirm button of the delete dialog arrives here; it deletes the item recorded by
        // alertDelete, and nothing happens if that id is null or empty.
        if (id == R.id.positive) {
            if(!TextUtils.isEmpty(mDeleteItemId)) {
                ((CartActivity) mContext).deleteCartItem(mDeleteItemId);
            }
        }
        // Views without a node tag skip the branch below.
        Item.CartListNode data = (Item.CartListNode) v.getTag();
        if (data != null) {
            if (id == R.id.minus) {
                // Above 1, minus lowers the count by one (3 sends "2"). At 1 it asks to delete the
                // item instead of going to zero.
                if (data.getCount() > 1) {
                    ((CartActivity) mContext).editCartItem(
                            data.getItemId(), String.valueOf(data.getCount() - 1));
                } else {
                    alertDelete(data.getItemId());
                }
            } else if (id == R.id.add) {
                ((CartActivity) mContext).editCartItem(
                        data.getItemId(), String.valueOf(data.getCount() + 1));
            } else if (id == R.id.delete) {
                alertDelete(data.getItemId());
            }
        }
    }
    private void alertDelete(String deleteItemId) {
        this.mDeleteItemId = deleteItemId;
        // No dialog is shown while the activity is finishing.
        if (!((Activity)mContext).isFinishing()) {
            if (mDeleteAlertDialog == null) {
                mDeleteAlertDialog = new BaseAlertDialog(mContext);
                mDeleteAlertDialog.setTitle(R.string.delete_product_title);
                mDeleteAlertDialog.setMessage(R.string.delete_product_warning);
                mDeleteAlertDialog.setPositiveButton(
                        R.string.confirm, this);
                mDeleteAlertDialog.setNegativeButton(R.string.cancel, null);
            }
            mDeleteAlertDialog.show();
        }
    }

}
