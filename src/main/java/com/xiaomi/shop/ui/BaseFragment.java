package com.xiaomi.shop.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.xiaomi.shop.loader.BaseLoader;

/**
 * Base of the app's fragments: holds the fragment's main loader, and while the fragment exists it
 * watches connectivity and calls onNetworkConnected when the device goes from no network to a
 * connected one.
 */
public class BaseFragment extends Fragment {

    /** The loader of the fragment's list, set by the subclass when it creates it. */
    protected BaseLoader<?> mLoader;

    private Context mAppContext;

    private boolean mConnected;

    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = activeNetwork(context);
            boolean connected = info != null && info.isConnected();
            if (connected && !mConnected) {
                onNetworkConnected(info.getType());
            }
            mConnected = connected;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = getActivity().getApplicationContext();
        NetworkInfo info = activeNetwork(mAppContext);
        mConnected = info != null && info.isConnected();
        mAppContext.registerReceiver(mNetworkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAppContext.unregisterReceiver(mNetworkReceiver);
    }

    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
    }

    /**
     * Called when a network becomes connected again.
     *
     * @param type the ConnectivityManager type of the network, e.g. TYPE_WIFI
     */
    protected void onNetworkConnected(int type) {
    }
}
