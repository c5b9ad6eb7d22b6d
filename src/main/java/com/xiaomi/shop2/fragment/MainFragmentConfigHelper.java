/*
 * Loads the main screen's bottom tab layout from a JSON file in the app's private files directory
 * and turns it into an ordered tab list plus a position-to-fragment-class table. init schedules
 * create on AndroidUtil.sStageQueue, which reads the file into mConfigData and passes it to
 * parseConfig. parseConfig posts again to the same queue, decodes MainTabConfigInfo and fills the
 * tab list, fragment table, background URL and the home and service positions. updateConfig only
 * replaces the raw bytes and rewrites the file through save, so new data takes effect on the next
 * create. Any parse failure discards the loaded state.
 */
package com.xiaomi.shop2.fragment;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.xiaomi.shop2.entity.MainTabConfigInfo;
import com.xiaomi.shop2.entity.MainTabConfigItemInfo;
import com.xiaomi.shop2.util.AndroidUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

//首页底部tab配置帮助类
public class MainFragmentConfigHelper {

    private static final String TAG = "MainFragmentConfigHelper";

    private static final String FILENAME = "main_config";

    /**
     * Allowed tab type keys and the fragment class each one opens; a config item whose mType is
     * not a key here is skipped during parsing.
     */
    private static final HashMap<String, Class> mMainFragmentsOriginalMap = new HashMap<String, Class>(5) {
        {
            put("home", HomeFragment.class);
            put("category", CategoryFragment.class);
            put("huodong", HDFragment.class);
            put("recommend", HomeRecommendFragment.class);
            put("service", UserCentralFragment.class);
        }
    };

    /**
     * Holder idiom: the single instance is built by JVM class initialization on the first call to
     * getInstance.
     */
    private static final class SingletonHolder {
        private static MainFragmentConfigHelper STANCE = new MainFragmentConfigHelper();
    }

    /**
     * Application context, so the singleton does not hold an Activity; set by init and read by
     * both create and save on the queue.
     */
    private Context mContext;
    /**
     * Raw config JSON bytes, either read from the file or given to updateConfig; null when there
     * is no usable config.
     */
    private byte[] mConfigData;
    private ArrayList<MainTabConfigItemInfo> mTabConfigs = new ArrayList<MainTabConfigItemInfo>();
    /**
     * Position-keyed fragment table whose keys run 0..n-1 in the same order as mTabConfigs.
     */
    private SparseArrayCompat<MainTabConfigFragmentInfo> mFragmentClazzs = new SparseArrayCompat<MainTabConfigFragmentInfo>();
    private String mTabBgUrl;

    /**
     * Positions among shown tabs, not among raw config items; both stay 0 when the matching tab
     * type is absent.
     */
    private int mHomeIndex;
    private int mUserCentralIndex;

    public static MainFragmentConfigHelper getInstance() {
        return SingletonHolder.STANCE;
    }

    /**
     * Must run before save or updateConfig, because their queued tasks build the file path from
     * mContext.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        AndroidUtil.sStageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                create();
            }
        });
    }

    private void create() {
        File configFile = new File(mContext.getFilesDir(), FILENAME);
        if (configFile.exists()) {
            byte[] bytes = null;
            BufferedInputStream buf = null;
            try {
                // The whole file is read with a single read call into a buffer sized by
                // File.length().
                int size = (int) configFile.length();
                bytes = new byte[size];
                buf = new BufferedInputStream(new FileInputStream(configFile));
                buf.read(bytes, 0, bytes.length);
            } catch (IOException e) {
            } finally {
                if (buf != null) {
                    try {
                        buf.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (bytes != null) {
                mConfigData = bytes;
                parseConfig();
            }
        }
    }

    public void save() {
        AndroidUtil.sStageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                File configFile = new File(mContext.getFilesDir(), FILENAME);
                // The old file is deleted first and then recreated with the current mConfigData
                // bytes; write and close errors are ignored.
                if (configFile.exists()) {
                    configFile.delete();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(configFile.getPath());
                    fos.write(mConfigData);
                } catch (IOException e) {
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Does not re-parse: mTabConfigs and the fragment table keep the previously loaded config
     * until the next create reads the saved file.
     */
    public void updateConfig(String configData) {
        mConfigData = configData.getBytes();
        save();
    }

    private void parseConfig() {
        // Parsing runs as its own task on sStageQueue, so the fields are filled later, not by the
        // time parseConfig returns.
        AndroidUtil.sStageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (null != mConfigData) {
                    try {
                        String jsonStr = new String(mConfigData);
                        MainTabConfigInfo configs = JSON.parseObject(jsonStr, MainTabConfigInfo.class);
                        mTabBgUrl = configs.mBgUrl;
                        ArrayList<MainTabConfigItemInfo> itemInfos = configs.mItemInfos;
                        // An absent or empty item list is treated as an error, so it reaches the
                        // catch below and resets the config.
                        if (null != itemInfos && itemInfos.size() >= 1) {
                            mTabConfigs.clear();
                            int fragmentAdded = 0;
                            for (int i = 0; i < itemInfos.size(); i++) {
                                MainTabConfigItemInfo info = itemInfos.get(i);
                                String type = info.mType;
                                String name = info.mName;
                                boolean isShow = info.mIsShow;

                                //无效的config 类型直接跳过
                                if (!mMainFragmentsOriginalMap.containsKey(type)) {
                                    continue;
                                }
                                //不显示的直接跳过
                                if (!isShow) {
                                    continue;
                                }
                                // Example: items home (shown), category (hidden), service (shown),
                                // an unknown type. Home gets position 0, service gets 1, and two
                                // tabs are added.
                                if (TextUtils.equals("service", type)) {
                                    mUserCentralIndex = fragmentAdded;
                                }
                                if (TextUtils.equals("home", type)) {
                                    mHomeIndex = fragmentAdded;
                                }
                                mTabConfigs.add(info);
                                Class fragmentClz = mMainFragmentsOriginalMap.get(type);
                                mFragmentClazzs.put(fragmentAdded, new MainTabConfigFragmentInfo(name, fragmentClz));
                                fragmentAdded ++;
                            }
                        } else {
                            throw new RuntimeException("the main bottom tab config size error");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        //异常直接清空config
                        resetConfig();
                    }
                }
            }
        });
    }

    /**
     * mConfigData is checked first: after resetConfig both lists are null but so is mConfigData,
     * so the && chain stops before touching them.
     */
    public boolean hasConfig() {
        return null != mConfigData && null != mTabConfigs && mTabConfigs.size() > 0 && mFragmentClazzs.size() > 0;
    }

    /**
     * Drops the raw bytes and the parsed lists; the list fields become null, so callers check
     * hasConfig before using getters that read them.
     */
    private void resetConfig() {
        mConfigData = null;
        mTabConfigs.clear();
        mTabConfigs = null;
        mFragmentClazzs.clear();
        mFragmentClazzs = null;
    }
    public int getHomeIndex() {
        return mHomeIndex;
    }
    public int getUserCentralIndex() {
        return mUserCentralIndex;
    }
    /**
     * Counts shown tabs from the parsed list.
     */
    public int getPagerCount() {
        return mTabConfigs.size();
    }

    public ArrayList<MainTabConfigItemInfo> getTabConfigs() {
        return mTabConfigs;
    }

    public SparseArrayCompat<MainTabConfigFragmentInfo> getFragments() {
        return mFragmentClazzs;
    }

    public String getBgUrl() {
        return mTabBgUrl;
    }
}
