/*
 * Feeds a grid whose first row is made of header spacer cells, one per column, followed by one
 * cell per product. Every position is shifted by the header count when mapped to the data list,
 * and the view type tells headers (1) from products (0). getView builds header cells inline and
 * passes product cells to newView, bindView and bindBackground. It inflates a fresh view on each
 * call and ignores convertView. setItemSize changes the column count, which also changes how many
 * headers come first.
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
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.ProductInfo;

public class ProductsGridViewAdapter extends BaseDataAdapter<ProductInfo> {

    /**
     * mHeaderItemNum is both the column count and the number of header cells; its default of 2 is
     * replaced in the constructor.
     */
    private int mHeaderItemNum = 2, mHeaderHeight, mCellWidth, mCellHeight;

    public ProductsGridViewAdapter(Context context, int itemColumns, int headerHeight, int cellWidth, int cellHeight) {
        super(context);
        mHeaderItemNum = itemColumns;
        mHeaderHeight = headerHeight;
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
    }

    @Override
    public Object getItem(int position) {
        // Header positions return null; with 3 columns, position 3 maps to mData[0].
        return (mDataValid && mData != null && position >= mHeaderItemNum) ? mData
                .get(position - mHeaderItemNum) : null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mHeaderItemNum ? 1 : 0;
    }

    @Override
    public int getCount() {
        // An empty valid list still yields one header row: 0 products with 3 columns gives a count
        // of 3.
        return mDataValid && mData != null ? mData.size() + mHeaderItemNum : 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Calling getView before valid data has been set is treated as an error rather than
        // returning a placeholder.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the data is valid");
        }
        if (position < 0 || position >= getCount()) {
            throw new IllegalStateException("couldn't get view at this position " + position);
        }

        View v;
        if (position < mHeaderItemNum) {
            // A new header view is inflated on every call, and convertView is never reused.
            v = LayoutInflater.from(mContext).inflate(R.layout.products_header_grid_cell, null);
            View b = v.findViewById(R.id.leftBorder);
            // The header and its left border both get the configured header height so the border
            // spans the whole cell.
            v.setMinimumHeight(mHeaderHeight);
            b.setMinimumHeight(mHeaderHeight);
            // hide the first item's left border
            if (position == 0) {
                b.setVisibility(View.GONE);
            }
        } else {
            // The header count is subtracted to get the product index.
            ProductInfo data = mData.get(position - mHeaderItemNum);

            v = newView(mContext, data, parent);
            // bindView receives the grid position, not the data index; because the header count
            // equals the column count, position % columns still gives the product's column.
            bindView(v, position, data);
            bindBackground(v, position);
        }

        return v;
    }

    @Override
    public View newView(Context context, ProductInfo data, ViewGroup parent) {
        // Inflated with no parent, so the grid applies its own layout params when adding the view.
        return (View) LayoutInflater.from(context).inflate(R.layout.products_grid_cell, null);
    }

    @Override
    public void bindView(View view, int position, ProductInfo data) {
        // The minimum size keeps every cell at least the configured cell size, even when its
        // content is smaller.
        view.setMinimumWidth(mCellWidth);
        view.setMinimumHeight(mCellHeight);
        
        View leftBorder = view.findViewById(R.id.leftBorder);
        View bottomBorder = view.findViewById(R.id.bottomBorder);
        ImageView iv = (ImageView) view.findViewById(R.id.img);
        TextView cellName = (TextView) view.findViewById(R.id.cellName);
        TextView cellPrice = (TextView) view.findViewById(R.id.cellPrice);
        TextView cellMarketPrice = (TextView) view.findViewById(R.id.cellMarketPrice);
        View youhui = view.findViewById(R.id.youhui);
        View stockout = view.findViewById(R.id.stockout);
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

    /**
     * Left empty, so product cells get no extra background.
     */
    @Override
    protected void bindBackground(View view, int position) {

    }
    
    /**
     * 调整列数和单元格尺寸
     * @param productsItemColumns
     * @param cellWidth
     * @param cellHeight
     */
    public void setItemSize(int productsItemColumns, int cellWidth, int cellHeight) {
        // Changing the column count also changes how many header cells come first, and with it
        // getCount and the data offset; the header height stays as it was.
        mHeaderItemNum = productsItemColumns;
        mCellWidth = cellWidth;
        mCellHeight = cellHeight;
        notifyDataSetChanged();
    }

}
