/*
 * Holds an image and a link for a product, with no parsing logic.
 */
package com.xiaomi.padshop.model;

import com.xiaomi.shop.model.Image;

public class StarProductInfo {
	
	public Image image;
	public UrlLink urlLink;

}
