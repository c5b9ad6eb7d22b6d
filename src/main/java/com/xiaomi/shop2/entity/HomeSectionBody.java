/*
 * JSON model for one home-page section, filled by fastjson, where each @JSONField name maps a
 * snake_case key onto a public field. Numeric keys w, h, col_span and row_span are ints and stay 0
 * when the key is absent. The height key is kept as a String. The items key becomes a nested
 * HomeSectionItem list.
 */
package com.xiaomi.shop2.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeSectionBody implements Serializable {
    /**
     * Fixed so serialized instances stay readable while the class shape stays compatible.
     */
    private static final long serialVersionUID = 1L;
    @JSONField(name = "title_name")
    public String mTitleName;

    @JSONField(name = "service_name")
    public String mSericeName;

    @JSONField(name = "more_name")
    public String mMoreName;

    @JSONField(name = "product_name")
    public String mProductName;

    @JSONField(name = "product_brief")
    public String mProductBrief;

    @JSONField(name = "img_url")
    public String mImageUrl;

    @JSONField(name = "product_price")
    public String mProductPrice;

    @JSONField(name = "market_price")
    public String mMarketPrice;

    @JSONField(name = "w")
    public int mWidth;

    @JSONField(name = "h")
    public int mHeight;

    @JSONField(name = "height")
    public String mViewHeight;

    @JSONField(name = "category_name")
    public String mCategoryTitleName;

    @JSONField(name = "category_more_name")
    public String mCategoryMoreName;

    @JSONField(name = "items")
    public ArrayList<HomeSectionItem> mItems;
    
    @JSONField(name = "col_span")
    public int mColumnSpan;
    
    @JSONField(name = "row_span")
    public int mRowSpan;

}
