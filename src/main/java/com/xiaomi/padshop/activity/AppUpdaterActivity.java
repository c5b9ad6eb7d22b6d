/*
 * Shows an update log as a list and, on confirmation, starts downloading the update. launch passes
 * an UpdaterInfo parcelable, and onCreate takes its description list and update URL from it. The
 * list is filled through an inline BaseDataAdapter that inflates one row per DescType and sets its
 * type and description text. The left header button closes the screen; the right one downloads
 * from the URL, shows a toast and closes.
 */
package com.xiaomi.padshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.model.UpdaterInfo;
import com.xiaomi.padshop.model.UpdaterInfo.DescType;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.util.AppUpdater;
import com.xiaomi.shop.util.ToastUtil;

import java.util.ArrayList;

public class AppUpdaterActivity extends BaseDialogActivity implements OnClickListener {
    
    /**
     * Filled only when the intent carries the updaterInfo extra; otherwise mDescList and mUrl stay
     * null.
     */
    private UpdaterInfo mInfo;
    private ArrayList<DescType> mDescList;
    private ListView mListView;
    private String mUrl;
    private BaseDataAdapter<DescType> mAdapter;
    private AppUpdater appUpdater;
    
    public static void launch(BaseActivity activity, UpdaterInfo info) {
        Intent intent = new Intent(activity, AppUpdaterActivity.class);
        intent.putExtra("updaterInfo", info);
        activity.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updater_activity);
        setDialogHeader(R.string.close, R.string.update_log, R.string.immediately_update);

        headerLeftBtn.setOnClickListener(this);
        headerRightBtn.setOnClickListener(this);
        
        Intent it = getIntent();
        if (it.hasExtra("updaterInfo")) {
            mInfo = (UpdaterInfo) it.getParcelableExtra("updaterInfo");
            mDescList = mInfo.mDescList;
            mUrl = mInfo.mUpdateUrl;
        }
        
        mListView = (ListView) findViewById(R.id.list);
        // Each row shows DescType.mDescType in the type view and mDesc in the description view.
        mAdapter = new BaseDataAdapter<DescType>(this) {
            @Override
            public View newView(Context context, DescType data, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.update_list_item, parent, false);
            }

            @Override
            public void bindView(View view, int position, DescType data) {
                TextView type = (TextView) view.findViewById(R.id.update_log_type);
                TextView desc = (TextView) view.findViewById(R.id.update_log_desc);
                type.setText(data.mDescType);
                desc.setText(data.mDesc);
            }
        };
        mListView.setAdapter(mAdapter);
        mAdapter.updateData(mDescList);
    }

    @Override
    public void onClick(View v) {
        if (v == headerLeftBtn) {
            finish();
        } else if (v == headerRightBtn) {
            // The AppUpdater is created on the first confirm tap and reused after that; finish
            // runs right after download is called, so the screen closes without waiting for the
            // download.
            if (appUpdater == null) {
                appUpdater = new AppUpdater(this);
            }
            appUpdater.download(mUrl);
            ToastUtil.show(getString(R.string.self_confirm_dowloading));
            finish();
        }
    }
}
