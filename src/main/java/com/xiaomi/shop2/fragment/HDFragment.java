/*
 * Reuses HomeRecommendFragment's loading and display, pointing it at a different endpoint through
 * getPageUrl. It also reports page start and end statistics under its own id whenever visibility
 * changes and a state id is set.
 */
package com.xiaomi.shop2.fragment;

import android.text.TextUtils;

import com.xiaomi.mobilestats.StatService;

public class HDFragment extends HomeRecommendFragment {
    @Override
    protected String getPageUrl() {
        return "https://api.m.mi.com/v1/home/activity";
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!TextUtils.isEmpty(getStateId())) {
            if (isVisibleToUser) {
                StatService.onPageStart(getActivity(), this, "20000000210006000");
            } else {
                StatService.onPageEnd(getActivity(), this, "20000000210006000");
            }
        }
    }
}
