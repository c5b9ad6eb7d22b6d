/*
 * Opens the intent carried inside its own launch intent, records a push open when a notification
 * id is given, then finishes, leaving no screen of its own.
 */
package com.xiaomi.padshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.shop.util.UserClickStatistic;

public class PushIntentForwardActivity extends Activity {

	public static final String EXTRA_INTENT = "EXTRA_INTENT";
	public static final String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intentExtra = getIntent();
		if (intentExtra != null) {
			Intent intent = (Intent) intentExtra.getParcelableExtra(EXTRA_INTENT);
			int notificationId = intentExtra.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
			startActivity(intent);

			// Id 0 is the default when the extra is absent, so no statistic is recorded for it.
			if (notificationId != 0) {
				UserClickStatistic.addOne("PUSH", "" + notificationId, "OPEN");
			}
		}

		// Called even without a launch intent, so the screen never stays open.
		finish();
	}
}
