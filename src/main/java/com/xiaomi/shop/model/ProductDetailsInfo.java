package com.xiaomi.shop.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Everything the product page shows of one product: prices, pictures, the phones it fits, the
 * promotions it joins and the styles it comes in (each style choice is another product id).
 */
public class ProductDetailsInfo {
    /** The pictures of the pager at the top, and the long pictures of the description. */
    public ArrayList<Image> galleryImgs = new ArrayList<Image>();
    public ArrayList<Image> contentImgs = new ArrayList<Image>();
    public String catId;
    public String catName;

    private String mProductId;
    private String mProductName;
    private String mProductPrice;
    private String mProductMarketPrice;
    private boolean mHasProduct;
    private boolean mIsChoiceCombo;
    private Image mSupplyImage;
    private LinkedHashMap<String, String> mAdaptPhone = new LinkedHashMap<String, String>();
    private ArrayList<CanJoinActs> mCanJoinActsList = new ArrayList<CanJoinActs>();
    private ArrayList<StyleItem> mStyleList = new ArrayList<StyleItem>();

    /** A promotion the product takes part in. */
    public static class CanJoinActs {
        private String mActsDescription;

        public String getActsDescription() {
            return mActsDescription;
        }
    }

    /** One kind of style (colour, size...) and its choices, each naming its product id. */
    public static class StyleItem {
        private String mStyleType;
        private LinkedHashMap<String, StyleItemValue> mStyleDataMap = new LinkedHashMap<String, StyleItemValue>();
        private boolean mHasIcon;

        public static class StyleItemValue {
            public String id;
            public String icon;
        }

        public String getStyleType() {
            return mStyleType;
        }

        /** Choice names, in the server's order, to their product and icon. */
        public LinkedHashMap<String, StyleItemValue> getStyleDataMap() {
            return mStyleDataMap;
        }

        /** Whether the choices are shown as icons: some choice has one. */
        public boolean hasIcon() {
            return mHasIcon;
        }
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getProductPrice() {
        return mProductPrice;
    }

    public String getProductMarketPrice() {
        return mProductMarketPrice;
    }

    /** Whether it can be bought now. */
    public boolean hasProduct() {
        return mHasProduct;
    }

    /** Whether it is a combo whose parts are chosen on the combo screen. */
    public boolean isChoiceCombo() {
        return mIsChoiceCombo;
    }

    /** The product's main picture. */
    public Image getSupplyImage() {
        return mSupplyImage;
    }

    /** Codes of the phones it fits to their names. */
    public LinkedHashMap<String, String> getAdaptPhone() {
        return mAdaptPhone;
    }

    public ArrayList<CanJoinActs> getCanJoinActsList() {
        return mCanJoinActsList;
    }

    public ArrayList<StyleItem> getStyleList() {
        return mStyleList;
    }

    /** Reads the reply's data object; null when there is none. */
    public static ProductDetailsInfo valueOf(JSONObject json) {
        JSONObject data = json.optJSONObject(Tags.DATA);
        if (data == null) {
            return null;
        }
        ProductDetailsInfo info = new ProductDetailsInfo();
        info.mProductId = data.optString("product_id");
        info.mProductName = data.optString("product_name");
        info.mProductPrice = data.optString("price");
        info.mProductMarketPrice = data.optString("market_price");
        info.mHasProduct = data.optBoolean("is_sale");
        info.mIsChoiceCombo = data.optBoolean("is_choice_combo");
        info.mSupplyImage = new Image(data.optString("image_url"));
        info.catId = data.optString("cat_id");
        info.catName = data.optString("cat_name");
        addImages(info.galleryImgs, data.optJSONArray("gallery_images"));
        addImages(info.contentImgs, data.optJSONArray("content_images"));

        JSONArray array = data.optJSONArray("adapt_phone");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject phone = array.optJSONObject(i);
            if (phone != null) {
                info.mAdaptPhone.put(phone.optString("phone_code"), phone.optString("phone_name"));
            }
        }
        array = data.optJSONArray("can_join_acts");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject act = array.optJSONObject(i);
            if (act != null) {
                CanJoinActs acts = new CanJoinActs();
                acts.mActsDescription = act.optString("acts_description");
                info.mCanJoinActsList.add(acts);
            }
        }
        array = data.optJSONArray("style_list");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject style = array.optJSONObject(i);
            if (style == null) {
                continue;
            }
            StyleItem item = new StyleItem();
            item.mStyleType = style.optString("style_type");
            JSONArray choices = style.optJSONArray("style_data");
            for (int j = 0; choices != null && j < choices.length(); j++) {
                JSONObject choice = choices.optJSONObject(j);
                if (choice != null) {
                    StyleItem.StyleItemValue value = new StyleItem.StyleItemValue();
                    value.id = choice.optString("product_id");
                    value.icon = choice.optString("icon");
                    item.mHasIcon |= !TextUtils.isEmpty(value.icon);
                    item.mStyleDataMap.put(choice.optString("name"), value);
                }
            }
            info.mStyleList.add(item);
        }
        return info;
    }

    private static void addImages(ArrayList<Image> images, JSONArray urls) {
        for (int i = 0; urls != null && i < urls.length(); i++) {
            images.add(new Image(urls.optString(i)));
        }
    }
}
