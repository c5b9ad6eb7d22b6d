/*
 * Shows a recharge notice in a dialog-style screen whose header keeps only a left back button. The
 * right header buttons are hidden, and tapping the left one behaves like pressing back.
 */
package com.xiaomi.padshop.activity;

import android.os.Bundle;
import android.view.View;

import com.xiaomi.padshop.R;

public class RechargeNoticeActivity extends BaseDialogActivity implements
        View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rechage_notice);
        setDialogHeader(R.string.back, R.string.recharge_view_title, R.string.order_list_item_pay);
        // The left button is the only header button given a listener; the two right ones are
        // hidden just below.
        headerLeftBtn.setOnClickListener(this);
        headerRightBtn.setVisibility(View.GONE);
        headerRightSecondBtn.setVisibility(View.GONE);
        setHeaderTitle(R.string.recharge_notice,0);
    }

    @Override
    public void onClick(View v) {
        // Taps on any other view are ignored.
        if(v == headerLeftBtn){
            onBackPressed();
        }
    }
}
