package com.xiaomi.shop2.alive;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.shop2.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Where connectivity reports go: the stats domains kept in the setting
 * {@value #PREF_DOMAINS} (comma separated). With none, reports go to the default stats host.
 */
public class ConnectivityConfig {
    static final String PREF_DOMAINS = "pref_connectivity_domains";
    private static final ConnectivityConfig sInstance = new ConnectivityConfig();
    private final List<String> mDomains = new ArrayList<String>();

    public static ConnectivityConfig getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        mDomains.clear();
        String domains = PreferenceUtil.getStringPref(context, PREF_DOMAINS, "");
        if (!TextUtils.isEmpty(domains)) {
            mDomains.addAll(Arrays.asList(domains.split(",")));
        }
    }

    public synchronized boolean hasApplicationDomains() {
        return !mDomains.isEmpty();
    }

    public synchronized List<String> getApplicationDomains() {
        return new ArrayList<String>(mDomains);
    }
}
