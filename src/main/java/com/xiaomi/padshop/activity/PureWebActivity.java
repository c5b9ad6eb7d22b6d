/*
 * Shows one URL in an embedded web fragment, taken from the intent that launches or re-delivers to
 * this screen. Both onCreate and onNewIntent route through handleIntent, which loads the URL or
 * finishes if it is empty. Back presses go to the web fragment first.
 */
package com.xiaomi.padshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.ui.BaseWebFragment;

public class PureWebActivity extends BaseActivity {

	protected BaseWebFragment webFragment;

	public static void launch(BaseActivity activity, String url) {
		activity.startActivity(getIntentToMe(activity, url));
	}

	public static Intent getIntentToMe(Context context, String url) {
		Intent intent = new Intent(context, PureWebActivity.class);
		intent.putExtra("com.xiaomi.shop.extra_compaign_url",
				url);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_activity);

		// Looked up after setContentView, which creates the fragment, and before handleIntent uses
		// it.
		webFragment = (BaseWebFragment) getFragmentManager().findFragmentById(
				R.id.webFragment);

		handleIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Replaces the stored intent so later getIntent calls return the newest one.
		setIntent(intent);
		handleIntent(intent);
	}

	protected void handleIntent(Intent intent) {
		String url = intent.getStringExtra("com.xiaomi.shop.extra_compaign_url");
		if (!TextUtils.isEmpty(url)) {
			webFragment.loadUrl(url);
		} else {
			// A missing or empty URL leaves nothing to show, so the screen closes.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment gets the first chance to consume back; the screen closes only if it
		// declines.
		if (!webFragment.handleBackPressed()) {
			super.onBackPressed();
		}
	}
}
