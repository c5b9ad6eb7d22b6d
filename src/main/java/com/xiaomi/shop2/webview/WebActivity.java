package com.xiaomi.shop2.webview;

import com.xiaomi.padshop.activity.PureWebActivity;

/**
 * The phone version's web page screen: the app's web page screen, showing the URL of the extra
 * {@link WebFragment#EXTRA_URL}.
 */
public class WebActivity extends PureWebActivity {
}
