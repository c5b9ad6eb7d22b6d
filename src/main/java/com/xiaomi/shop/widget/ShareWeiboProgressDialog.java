package com.xiaomi.shop.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.xiaomi.shop.util.Weibo;

public class ShareWeiboProgressDialog extends ProgressDialog {

    private Weibo weibo;

    public ShareWeiboProgressDialog(Context context, Weibo weibo) {
        super(context);
        this.weibo = weibo;
    }

    @Override
    public void onBackPressed() {
        // The flag is set before the default back handling
        // dismisses the dialog.
        weibo.isCancelThead = true;
        super.onBackPressed();
    }

}
