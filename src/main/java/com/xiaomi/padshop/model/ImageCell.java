/*
 * Converts a JSON array of grid cells into ImageCell objects holding an image, product text,
 * prices, a UrlLink and a grid position with spans; MainSection calls it for each section's cells.
 */
package com.xiaomi.padshop.model;

import android.text.TextUtils;

import com.xiaomi.shop.model.Image;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageCell {
	public Image image;
	public String productId;
	public String name;
	public String description;
	public String keyword;
	public String marketPrice;
	public String price;
	public UrlLink urlLink;
	public int row;
	public int col;
	public int rowSpan;
	public int colSpan;

	/**
	 * Only entries with a non-empty img become cells, and a null array gives an empty list; text
	 * fields default to empty strings.
	 */
	public static ArrayList<ImageCell> parse(JSONArray jArray) {
		ArrayList<ImageCell> cs = new ArrayList<ImageCell>();
		if (jArray != null) {
			int len = jArray.length();
			for (int i = 0; i < len; ++i) {
				JSONObject json = jArray.optJSONObject(i);
				if (json != null) {
					String imgUrl = json.optString("img");
					if (!TextUtils.isEmpty(imgUrl)) {
						ImageCell c = new ImageCell();
						c.image = new Image(imgUrl);
						c.productId = json.optString("product_id");
						c.keyword = json.optString("keyword");
						c.name = json.optString("name");
						c.description = json.optString("description");
						c.marketPrice = json.optString("market_price");
						c.price = json.optString("price");
						c.urlLink = UrlLink.parse(json);
						// Position defaults to row 0, col 0 when absent, while spans default to 1,
						// so a cell giving only row 2 and col 1 fills the single slot at row 2,
						// column 1.
						c.row = json.optInt("row");
						c.col = json.optInt("col");
						c.rowSpan = json.optInt("row_span", 1);
						c.colSpan = json.optInt("col_span", 1);
						cs.add(c);
					}
				}
			}
		}
		return cs;
	}
}
