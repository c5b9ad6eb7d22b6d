package com.xiaomi.shop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's cart: its lines, each a typed node (a product, the sum still missing for free
 * shipping, or a promotion), the total to pay and how many items it holds.
 */
public class ShoppingCartListInfo {
    private int mCount;
    private String mTotal;
    private ArrayList<Item> mItems = new ArrayList<Item>();

    /** One line of the cart; {@link #getNode()} is the node of its type. */
    public static class Item {
        private static final int TYPE_PRODUCT = 3;
        private static final int TYPE_INCAST = 5;
        private static final int TYPE_ACT = 6;

        private int mType;
        private Object mNode;

        public int getType() {
            return mType;
        }

        public Object getNode() {
            return mNode;
        }

        /** A product in the cart. */
        public static class CartListNode {
            private String mItemId;
            private String mTitle;
            private Image mThumbnail;
            private String mShowType;
            private String mPrice;
            private int mCount;
            private String mTotal;

            public String getItemId() {
                return mItemId;
            }

            public String getTitle() {
                return mTitle;
            }

            public Image getThumbnail() {
                return mThumbnail;
            }

            /** "gift" for a present that comes with another product. */
            public String getShowType() {
                return mShowType;
            }

            public String getPrice() {
                return mPrice;
            }

            public int getCount() {
                return mCount;
            }

            public String getTotal() {
                return mTotal;
            }
        }

        /** How much more to buy for free shipping. */
        public static class IncastNode {
            private String mBalance;

            public String getBalance() {
                return mBalance;
            }
        }

        /** A promotion the cart takes part in: its kind and what it gives. */
        public static class ActNode {
            public String type;
            public String info;
        }
    }

    public int getCount() {
        return mCount;
    }

    public String getTotal() {
        return mTotal;
    }

    public ArrayList<Item> getItems() {
        return mItems;
    }

    /** Whether the cart holds no product. */
    public boolean isEmpty() {
        for (Item item : mItems) {
            if (item.mType == Item.TYPE_PRODUCT) {
                return false;
            }
        }
        return true;
    }

    /** Reads the reply's data object; lines of other types are left out. Null without data. */
    public static ShoppingCartListInfo valueOf(JSONObject json) {
        JSONObject data = json.optJSONObject(Tags.DATA);
        if (data == null) {
            return null;
        }
        ShoppingCartListInfo info = new ShoppingCartListInfo();
        info.mCount = data.optInt("count");
        info.mTotal = data.optString("total");
        JSONArray items = data.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject itemJson = items.optJSONObject(i);
            JSONObject node = itemJson == null ? null : itemJson.optJSONObject("node");
            if (node == null) {
                continue;
            }
            Item item = new Item();
            item.mType = itemJson.optInt("type");
            if (item.mType == Item.TYPE_PRODUCT) {
                Item.CartListNode product = new Item.CartListNode();
                product.mItemId = node.optString("item_id");
                product.mTitle = node.optString("title");
                product.mThumbnail = new Image(node.optString("thumbnail"));
                product.mShowType = node.optString("show_type");
                product.mPrice = node.optString("price");
                product.mCount = node.optInt("num");
                product.mTotal = node.optString("total");
                item.mNode = product;
            } else if (item.mType == Item.TYPE_INCAST) {
                Item.IncastNode incast = new Item.IncastNode();
                incast.mBalance = node.optString("balance");
                item.mNode = incast;
            } else if (item.mType == Item.TYPE_ACT) {
                Item.ActNode act = new Item.ActNode();
                act.type = node.optString("type");
                act.info = node.optString("info");
                item.mNode = act;
            } else {
                continue;
            }
            info.mItems.add(item);
        }
        return info;
    }
}
