/*
 * Builds top-level categories from a JSON array, each with a name, description, icon and its
 * children parsed through Category.parse.
 */
package com.xiaomi.padshop.model;

import android.text.TextUtils;

import com.xiaomi.shop.model.Image;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopCategory {
	public String name;
	public String des;
	public Image icon;
	public ArrayList<Category> categories;

	public static ArrayList<TopCategory> parse(JSONArray jArray) {
		ArrayList<TopCategory> tcs = new ArrayList<TopCategory>();
		if (jArray != null) {
			int len = jArray.length();
			for (int i = 0; i < len; ++i) {
				JSONObject json = jArray.optJSONObject(i);
				if (json != null) {
					String name = json.optString("cat_name");
					// cs stays null when children is missing or empty, and the check below then
					// drops that top category entirely.
					ArrayList<Category> cs = null;
					JSONArray children = json.optJSONArray("children");
					if (children != null) {
						int cLen = children.length();
						if (cLen > 0) {
							cs = new ArrayList<Category>();
						}
						for (int j = 0; j < cLen; ++j) {
							JSONObject cJson = children.optJSONObject(j);
							if (cJson != null) {
								// Category.parse returns null for a child without cat_name, and
								// that null is added to the list as is.
								cs.add(Category.parse(cJson));
							}
						}
					}
					if (!TextUtils.isEmpty(name) && cs != null) {
						TopCategory tc = new TopCategory();
						tc.name = name;
						tc.des = json.optString("description");
						// An icon Image is built even when mipad_icon is missing, in which case it
						// gets an empty string.
						tc.icon = new Image(json.optString("mipad_icon"));
						tc.categories = cs;
						tcs.add(tc);
					}
				}
			}
		}
		return tcs;
	}
}
