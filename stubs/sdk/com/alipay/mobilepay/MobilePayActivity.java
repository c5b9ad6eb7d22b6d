package com.alipay.mobilepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Alipay payment app, a billing service: it takes the order an app hands it
 * (action "com.alipay.mobilepay.android", extra "order_info") and always answers that the payment
 * was cancelled (resultStatus 6001), never paid.
 */
public class MobilePayActivity extends Activity {
    static final String STATUS_CANCELLED = "6001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        answer.putExtra("resultStatus", STATUS_CANCELLED);
        answer.putExtra("memo", "The payment was cancelled");
        answer.putExtra("result", "");
        setResult(RESULT_CANCELED, answer);
        finish();
    }
}
