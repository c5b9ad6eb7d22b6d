/*
 * Parses a JSON array into titled sections, handing each section's cells array to ImageCell.parse.
 */
package com.xiaomi.padshop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainSection {
	public String title;
	public ArrayList<ImageCell> cells;

	public static ArrayList<MainSection> parse(JSONArray jArray) {
		ArrayList<MainSection> ss = new ArrayList<MainSection>();
		if (jArray != null) {
			int len = jArray.length();
			for (int i = 0; i < len; ++i) {
				JSONObject json = jArray.optJSONObject(i);
				if (json != null) {
					// Every object entry becomes a section, even without a title; a missing cells
					// array passes null to ImageCell.parse, which returns an empty list.
					MainSection s = new MainSection();
					s.title = json.optString("title");
					s.cells = ImageCell.parse(json.optJSONArray("cells"));
					ss.add(s);
				}
			}
		}
		return ss;
	}
}
