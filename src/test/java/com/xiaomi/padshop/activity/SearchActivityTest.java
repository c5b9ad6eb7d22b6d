/*
 * Checks the search box: an empty box starts nothing and shows the input hint toast, while a typed
 * keyword starts a screen carrying it in the search-keyword extra, the same extra
 * ProductsActivityTest uses to open a search.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * This test uses no size qualifiers, so the default configuration's resources apply.
 */
public class SearchActivityTest extends ShopTestCase {

    @Test
    public void aKeywordOpensItsProductsAndAnEmptyBoxAsksForOne() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.search).performClick();
        // null means the empty box started no activity.
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(search.getString(R.string.toast_search_input_hint), ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.input)).setText("power bank");
        search.findViewById(R.id.search).performClick();
        assertEquals("power bank", shadowOf(search).getNextStartedActivity()
                .getStringExtra("com.xiaomi.shop.extra_search_result_keyword"));
    }
}
