/*
 * Supplies product cells to a grid built on ListAsGridBaseAdapter, which is given the column count
 * at construction and whenever the size changes. updateData hands in the list, and the mDataValid
 * flag gates every item lookup, so the adapter reports no items until a non-null list arrives.
 * getItemView fills a cell with its image, name and price, a struck-through market price when the
 * two prices differ, and grey text with a stock-out mark when the product is unavailable.
 * setItemSize changes the column count and the minimum cell size, then redraws.
 */
package com.xiaomi.padshop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.ProductInfo;

import java.util.ArrayList;

public class ProductListAdapter extends ListAsGridBaseAdapter {

    /**
     * The list is kept by reference as passed to updateData.
     */
    protected ArrayList<ProductInfo> mData;
    protected Context mContext;
    /**
     * False until a non-null list is given, and false again after updateData(null); while false,
     * item lookups return null or 0.
     */
    protected boolean mDataValid;

    private int mCellWidth;
    private int mCellHeight;
    /**
     * Holds the column count, which is used to find cells in the first column.
     */
    private int mHeaderItemNum;

    public ProductListAdapter(Context context, int productsItemColumns, int cellWidth, int cellHeight) {
        super(context);
        mContext = context;
        mHeaderItemNum = productsItemColumns;
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        setNumColumns(productsItemColumns);
        mDataValid = false;
    }

    /**
     * A null list marks the data invalid but keeps the old reference; it stays hidden because
     * every getter checks the flag.
     */
    public void updateData(ArrayList<ProductInfo> data) {
        if (data != null) {
            mDataValid = true;
            mData = data;
            notifyDataSetChanged();
        } else {
            mDataValid = false;
            notifyDataSetInvalidated();
        }
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check, so a position past the list end throws
        // IndexOutOfBoundsException.
        return (mDataValid && mData != null) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return (mDataValid && mData != null) ? position : 0;
    }

    @Override
    public int getItemCount() {
        return (mDataValid && mData != null) ? mData.size() : 0;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.products_grid_cell, null);
        }
        // The check comes after inflation, so an invalid state throws even when a view was ready.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the data is valid");
        }

        // A position at or past the item count gets the cell returned without filling it.
        if (position < getItemCount()) {
            // The cell is filled only when the layout's root is a LinearLayout.
            if (v instanceof LinearLayout) {
                ProductInfo data = mData.get(position);
                v.setMinimumWidth(mCellWidth);
                v.setMinimumHeight(mCellHeight);
                
                View leftBorder = v.findViewById(R.id.leftBorder);
                View bottomBorder = v.findViewById(R.id.bottomBorder);
                ImageView iv = (ImageView) v.findViewById(R.id.img);
                TextView cellName = (TextView) v.findViewById(R.id.cellName);
                TextView cellPrice = (TextView) v.findViewById(R.id.cellPrice);
                TextView cellMarketPrice = (TextView) v.findViewById(R.id.cellMarketPrice);
                View youhui = v.findViewById(R.id.youhui);
                View stockout = v.findViewById(R.id.stockout);
                // left border
                leftBorder.setVisibility(position % mHeaderItemNum == 0 ? View.GONE : View.VISIBLE);

                // bottom border
                bottomBorder.setVisibility(View.VISIBLE);

                // image
                iv.setVisibility(View.VISIBLE);
                iv.setBackgroundColor(ShopApp.getContext().getResources().getColor(R.color.white));
                ImageLoader.getInstance().loadImage(iv, data.getImage(), R.drawable.default_products_img);

                // text
                cellName.setVisibility(View.VISIBLE);
                cellPrice.setVisibility(View.VISIBLE);
                cellName.setText(data.getProductName());
                cellPrice.setText(ShopApp.getContext().getResources()
                        .getString(R.string.xx_yuan, data.getProductPrice()));

                // youhui
                boolean noPromotion = TextUtils.equals(data.getProductPrice(),
                        data.getMarketPrice());
                // 原价是否显示
                youhui.setVisibility(noPromotion ? View.GONE : View.VISIBLE);
                // The market price text is only set when it will be shown.
                if (!noPromotion) {
                    cellMarketPrice.setText(ShopApp.getContext().getResources()
                            .getString(R.string.xx_yuan, data.getMarketPrice()));
                    // 文字加中划线
                    cellMarketPrice.getPaint().setStrikeThruText(true);
                }
                cellMarketPrice.setVisibility(noPromotion ? View.GONE : View.VISIBLE);

                // if about product
                if (data.hasProduct()) {
                    stockout.setVisibility(View.GONE);
                    cellName.setTextColor(ShopApp.getContext().getResources()
                            .getColor(R.color.text_black));
                    cellPrice.setTextColor(ShopApp.getContext().getResources()
                            .getColor(R.color.text_black));
                } else {
                    stockout.setVisibility(View.VISIBLE);
                    cellName.setTextColor(ShopApp.getContext().getResources()
                            .getColor(R.color.grey9));
                    cellPrice.setTextColor(ShopApp.getContext().getResources()
                            .getColor(R.color.grey9));
                }
            }
        }

        return v;
    }

    /**
     * The grid's column count is updated along with the first-column test value, so the borders
     * stay aligned with the new layout.
     */
    public void setItemSize(int productsItemColumns, int cellWidth, int cellHeight) {
        setNumColumns(productsItemColumns);
        mHeaderItemNum = productsItemColumns;
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        notifyDataSetChanged();
    }
}
