/*
 * Builds a Category from one JSON object, reading catalogue fields and a link; TopCategory uses it
 * to parse its children.
 */
package com.xiaomi.padshop.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class Category {
	public String id;
	public String name;
	public String adaptCode;
	public String adaptName;
	public UrlLink urlLink;
	public String productId;

	/**
	 * Returns null for a null object or for an empty or missing cat_name; other fields fall back
	 * to empty strings when absent, so id may be empty.
	 */
	public static Category parse(JSONObject json) {
		Category c = null;
		if (json != null) {
			String id = json.optString("cat_id");
			String name = json.optString("cat_name");
			if (!TextUtils.isEmpty(name)) {
				c = new Category();
				c.id = id;
				c.name = name;
				c.adaptCode = json.optString("adapt_code");
				c.adaptName = json.optString("adapt_name");
				c.urlLink = UrlLink.parse(json);
				c.productId=json.optString("product_id");
			}
		}
		return c;
	}
}
