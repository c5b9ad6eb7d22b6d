/*
 * Turns a JSON array into titled links, each carrying a UrlLink that opens when the entry is
 * chosen.
 */
package com.xiaomi.padshop.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotLink {
	public String title;
	public UrlLink urlLink;

	/**
	 * Skips entries that are not objects and ones without title_name; a null array yields an empty
	 * list, never null.
	 */
	public static ArrayList<HotLink> parse(JSONArray jArray) {
		ArrayList<HotLink> ls = new ArrayList<HotLink>();
		if (jArray != null) {
			int len = jArray.length();
			for (int i = 0; i < len; ++i) {
				JSONObject json = jArray.optJSONObject(i);
				if (json != null) {
					String title = json.optString("title_name");
					if (!TextUtils.isEmpty(title)) {
						HotLink l = new HotLink();
						l.title = title;
						l.urlLink = UrlLink.parse(json);
						// The title is copied into the link so an inner_web link can show it as
						// the page title in NavBarWebActivity.
						l.urlLink.innerTitle = title;
						ls.add(l);
					}
				}
			}
		}
		return ls;
	}
}
