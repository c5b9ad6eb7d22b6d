package com.xiaomi.shop2.webview;

import com.xiaomi.shop.ui.BaseWebFragment;

/**
 * The phone version's web page fragment: the app's web fragment, with the extra that names the
 * page's URL.
 */
public class WebFragment extends BaseWebFragment {
    public static final String EXTRA_URL = "com.xiaomi.shop.extra_compaign_url";
}
