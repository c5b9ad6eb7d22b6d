package com.xiaomi.shop2.widget.category;

import android.content.Context;

import com.xiaomi.shop2.widget.home.HomeThemeListAdapter;

/**
 * The rows of the category page: its sections (category titles with their "more" text, and the
 * groups of category images) drawn as the home page draws sections.
 */
public class CategoryListAdapter extends HomeThemeListAdapter {

    public CategoryListAdapter(Context context) {
        super(context);
    }
}
