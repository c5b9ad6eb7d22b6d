/*
 * Holds startup data: token expiry flag, tab configuration, ad info, splash info and a motto.
 */
package com.xiaomi.shop2.entity;

import com.xiaomi.shop.activity.MainTabActivity;

public class StartInfo {
    public boolean token_expire;
    
    public MainTabConfigInfo tabCfg;
    
    public AdInfo adInfo;
    
    public MainTabActivity.SplashUtil.SplashInfo splash;
    
    public String motto;
}
