/*
 * Plain holder of a product's image URL, name, price, id and on-sale flag, with no logic.
 */
package com.xiaomi.shop.model;

public class FavoriteProduct {
    public String imageUrl;
    public String name;
    public String price;
    public String productId;
    public boolean isOnSale;
}
