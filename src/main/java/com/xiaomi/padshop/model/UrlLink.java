/*
 * Describes where a tapped item leads: an open type, a URL and whether login is needed. parse
 * fills it from JSON, and openUrlLink routes to a web screen or the browser, or to login first.
 */
package com.xiaomi.padshop.model;

import com.xiaomi.padshop.activity.BaseActivity;
import com.xiaomi.padshop.activity.FullScreenWebActivity;
import com.xiaomi.padshop.activity.NavBarWebActivity;
import com.xiaomi.padshop.activity.PureWebActivity;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.xmsf.account.LoginManager;

import org.json.JSONObject;

public class UrlLink {
	public static String OPEN_TYPE_NATIVE = "native";
	public static String OPEN_TYPE_INNER_WEB = "inner_web";
	public static String OPEN_TYPE_SINGLE_WEB = "single_web";
	public static String OPEN_TYPE_FULL_WEB = "full_web";
	public static String OPEN_TYPE_BROWSER = "browser";
	public String openType;
	public String url;
	public boolean needLogin;
	public String innerTitle;

	public static UrlLink parse(JSONObject json) {
		UrlLink obj = new UrlLink();
		// Without open_type the link counts as native; needLogin is true only when is_login equals
		// 1, so a missing or 0 value means no login.
		obj.openType = json.optString("open_type", OPEN_TYPE_NATIVE);
		obj.url = json.optString("link_url");
		obj.needLogin = json.optInt("is_login") == 1;
		return obj;
	}

	public boolean isOpenNative() {
		return openType.equals(OPEN_TYPE_NATIVE);
	}

	/**
	 * A login-required link with no signed-in user goes to login and opens nothing. Native or
	 * unrecognized types match no branch and do nothing here.
	 */
	public void openUrlLink(BaseActivity activity) {
		if (needLogin && !LoginManager.getInstance().hasLogin()) {
			activity.gotoLogin();
		} else {
			if (openType.equals(OPEN_TYPE_INNER_WEB)) {
				NavBarWebActivity.launch(activity, url, innerTitle);
			} else if (openType.equals(OPEN_TYPE_SINGLE_WEB)) {
				PureWebActivity.launch(activity, url);
			} else if (openType.equals(OPEN_TYPE_FULL_WEB)) {
				FullScreenWebActivity.launch(activity, url);
			} else if (openType.equals(OPEN_TYPE_BROWSER)) {
				Utils.Web.openUrlLink(activity, url);
			}
		}
	}
}
