/*
 * Keeps one shared set of badge and divider views for the user centre's order counts and pushes
 * server counts into them through refreshUI. Views are registered through the setters and may be
 * absent, so each view is null-checked before every update. Per-plugin unread counts and tip texts
 * from the same response go into two static maps keyed by plugin id, which other code reads
 * through the getters.
 */
package com.xiaomi.shop2.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.shop2.entity.UserCentralCounterInfo;
import com.xiaomi.shop2.widget.BadgeView;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the order counter badges and the plugin unread counts and tips.
 */
public class ShopCounterPresenter {

    private BadgeView mCartCounter;
    private BadgeView mWaitPaymentConter;
    private BadgeView mWaitDeliveryCounter;
    private BadgeView mWaitReviewsCounter;

    /**
     * Divider views paired with the order badges; refreshUI hides a divider when its badge has a
     * positive count and shows it otherwise.
     */
    private View mWaitPaymentLine;
    private View mWaitDeliveryLine;
    private View mWaitReviewsLine;

    private int mInviteCount;
    private int mMessageCount;
    private int mCouponCount;

    private static final String mCouponPluginId = "107";
    private static final String mMessagePluginId = "115";
    private static final String mInvetePluginId = "119";
    private static final String mSettingPluginId = "114";
    //首页“我的”未读消息数
    private static final ConcurrentHashMap<String, Integer> mUnreadCountMap = new ConcurrentHashMap<String, Integer>(3);
    /**
     * Unlike the unread counts, tips are not cleared by a null response, so old tips stay in
     * place.
     */
    private static final ConcurrentHashMap<String, String> mTipMap = new ConcurrentHashMap<>(3);

    private static class SingletonHolder {
        private static ShopCounterPresenter INSTANCE = new ShopCounterPresenter();
    }

    public static ShopCounterPresenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public ConcurrentHashMap<String, Integer> getUnreadCountMap() {
        return mUnreadCountMap;
    }

    public ConcurrentHashMap<String, String> getTipMap() {
        return mTipMap;
    }

    /**
     * A null response means no data: every registered badge, cart included, goes to 0, all
     * dividers are shown and the unread counts are cleared. A non-null response leaves the cart
     * badge unchanged.
     */
    public void refreshUI(UserCentralCounterInfo response) {
        if (response == null) {
            if (mCartCounter  != null) {
                mCartCounter.setCount(0);
            }
            if (mWaitPaymentConter  != null) {
                mWaitPaymentConter.setCount(0);
            }

            if (mWaitPaymentLine != null) {
                mWaitPaymentLine.setVisibility(View.VISIBLE);
            }

            if (mWaitDeliveryCounter  != null) {
                mWaitDeliveryCounter.setCount(0);
            }

            if (mWaitDeliveryLine != null) {
                mWaitDeliveryLine.setVisibility(View.VISIBLE);
            }

            if (mWaitReviewsCounter  != null) {
                mWaitReviewsCounter.setCount(0);
            }

            if (mWaitReviewsLine != null) {
                mWaitReviewsLine.setVisibility(View.VISIBLE);
            }
            //没有数据时清除未读消息数

            mUnreadCountMap.clear();
        } else {
            if (mWaitPaymentConter  != null) {
                // Each order badge gets a fixed colour. Example: mPaymentCount 2 shows 2 in
                // #ffab00 and hides mWaitPaymentLine, while 0 shows the line again.
                mWaitPaymentConter.setCount(response.mPaymentCount, Color.parseColor("#ffab00"));
            }

            if (mWaitPaymentLine != null) {
                if (response.mPaymentCount > 0) {
                    mWaitPaymentLine.setVisibility(View.GONE);
                } else {
                    mWaitPaymentLine.setVisibility(View.VISIBLE);
                }
            }

            if (mWaitDeliveryCounter  != null) {
                mWaitDeliveryCounter.setCount(response.mDeliveryCount, Color.parseColor("#8bc34a"));
            }

            if (mWaitDeliveryLine != null) {
                if (response.mDeliveryCount > 0) {
                    mWaitDeliveryLine.setVisibility(View.GONE);
                } else {
                    mWaitDeliveryLine.setVisibility(View.VISIBLE);
                }
            }

            if (mWaitReviewsCounter  != null) {
                mWaitReviewsCounter.setCount(response.mUncommentCount, Color.parseColor("#2196f3"));
            }

            if (mWaitReviewsLine != null) {
                if (response.mUncommentCount > 0) {
                    mWaitReviewsLine.setVisibility(View.GONE);
                } else {
                    mWaitReviewsLine.setVisibility(View.VISIBLE);
                }
            }

            // Plugin entries are merged into the maps by id; ids absent from this response keep
            // their earlier values.
            if (response.mCountPluginInfo != null) {
                for (int i = 0; i < response.mCountPluginInfo.size(); i++) {
                    mUnreadCountMap.put(response.mCountPluginInfo.get(i).mPluginId, response.mCountPluginInfo.get(i).mCount);
                    // A null or empty tip is stored as an empty string, since ConcurrentHashMap
                    // cannot hold null values.
                    mTipMap.put(response.mCountPluginInfo.get(i).mPluginId, TextUtils.isEmpty(response.mCountPluginInfo.get(i)
                            .mPluginTip) ? "" : response.mCountPluginInfo.get(i).mPluginTip);
                }
            }
        }
    }

    /**
     * Setters only store references; nothing is redrawn until the next refreshUI.
     */
    public void setCartCounter(BadgeView cartCounter) {
        mCartCounter = cartCounter;
    }

    public void setWaitPaymentConter(BadgeView waitPaymentConter, View waitPaymentLine) {
        mWaitPaymentConter = waitPaymentConter;
        mWaitPaymentLine = waitPaymentLine;
    }

    public void setWaitDeliveryCounter(BadgeView waitDeliveryCounter, View waitDeliveryLine) {
        mWaitDeliveryCounter = waitDeliveryCounter;
        mWaitDeliveryLine = waitDeliveryLine;
    }

    public void setWaiitReviewsCounter(BadgeView waitReviewsCounter, View waitReviewsLine) {
        mWaitReviewsCounter = waitReviewsCounter;
        mWaitReviewsLine = waitReviewsLine;
    }

    /**
     * Drops the four badge references so refreshUI stops touching them; the divider line views
     * stay held until the setters replace them.
     */
    public void clearXXXView() {
        mCartCounter = null;
        mWaitPaymentConter = null;
        mWaitDeliveryCounter = null;
        mWaitReviewsCounter = null;
    }
}
