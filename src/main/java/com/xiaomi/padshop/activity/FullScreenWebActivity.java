/*
 * A full-screen PureWebActivity opened with a campaign URL extra. When it was started with the
 * closed flag, finishing it returns RESULT_OK, which MainActivity's close-site flow takes as the
 * signal to exit the app.
 */
package com.xiaomi.padshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FullScreenWebActivity extends PureWebActivity {

    public static final int REQUEST_CODE_CLOSE_SITE = 101;

    private boolean mIsClose;

    public static void launch(BaseActivity activity, String url) {
        Intent intent = new Intent(activity, FullScreenWebActivity.class);
        intent.putExtra("com.xiaomi.shop.extra_compaign_url", url);
        activity.startActivity(intent);
    }

    public static Intent getStandardIntentToMe(Context context, String url) {
        Intent intent = new Intent(context, FullScreenWebActivity.class);
        intent.putExtra("com.xiaomi.shop.extra_compaign_url", url);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The flag defaults to false, so ordinary launches finish without setting any result.
        mIsClose = intent.getBooleanExtra("com.xiaomi.shop.extra_is_closed", false);
        super.handleIntent(intent);
    }

    @Override
    public void finish() {
        if (mIsClose) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }
}
