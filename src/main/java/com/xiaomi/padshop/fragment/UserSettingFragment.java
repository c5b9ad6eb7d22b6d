/*
 * Settings screen with a push toggle, a feedback link, the app version, an upgrade check and
 * logout. One onClick handles every control by view id. That includes the logout dialog's confirm
 * button, because the fragment itself is passed as that button's listener. The push toggle reads
 * and writes the boolean preference "pref_key_enable_push", which defaults to true, and its row is
 * rebuilt on creation and on configuration change.
 */
package com.xiaomi.padshop.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.activity.BaseActivity;
import com.xiaomi.padshop.activity.MainActivity;
import com.xiaomi.shop.loader.UserInfoLoader;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.ui.BaseFragment;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.widget.BaseAlertDialog;
import com.xiaomi.shop.xmsf.account.LoginManager;

public class UserSettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Container for the push row; updatePushLayout refills it and makes the whole container the
     * click target.
     */
    private LinearLayout mPush;

    private View mPushCheck;

    private View mFeedback;

    private View mCheckUpgrade;

    private View mLogout;

    public static UserSettingFragment newInstance() {
        return new UserSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.user_setting_fragment, container, false);

        mPush = (LinearLayout) v.findViewById(R.id.push_layout);
        updatePushLayout();
        mFeedback = v.findViewById(R.id.feedback);
        mFeedback.setOnClickListener(this);
        TextView version = (TextView) v.findViewById(R.id.version);
        version.setText(Device.SHOP_VERSION_STRING);

        mCheckUpgrade = v.findViewById(R.id.checkUpgrade);
        mCheckUpgrade.setOnClickListener(this);
        mLogout = v.findViewById(R.id.logout);
        mLogout.setOnClickListener(this);

        return v;
    }

    /**
     * Removes and re-inflates the push item so it picks up resources for the current
     * configuration. The check mark is then selected from the stored preference, which counts as
     * on when never set.
     */
    private void updatePushLayout() {
        mPush.removeAllViews();
        View pushItem = View
                .inflate(mPush.getContext(), R.layout.user_setting_fragment_pushitem_layout, null);
        mPush.addView(pushItem);
        mPush.setOnClickListener(this);
        mPushCheck = mPush.findViewById(R.id.pushCheck);
        mPushCheck.setSelected(Utils.Preference.getBooleanPref(getActivity(),
                "pref_key_enable_push", true));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Created on the first logout tap and reused afterwards.
     */
    private BaseAlertDialog mLogoutDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.push_layout:
                // Flips the stored value and the check mark together, then calls ShopApp.initPush
                // so push setup follows the new setting. For example, with the preference unset,
                // the first tap stores false.
                boolean oldPush = Utils.Preference.getBooleanPref(getActivity(),
                        "pref_key_enable_push", true);
                Utils.Preference.setBooleanPref(getActivity(), "pref_key_enable_push",
                        !oldPush);
                mPushCheck.setSelected(!oldPush);
                ShopApp.initPush();
                break;
            case R.id.feedback:
                Utils.Web.openUrlLink(getActivity(), "http://bbs.shop.example/thread-9649004-1-1.html");
                break;
            case R.id.checkUpgrade:
                ((BaseActivity) getActivity()).checkUpdate(true);
                break;
            case R.id.logout:
                if (mLogoutDialog == null) {
                    mLogoutDialog = new BaseAlertDialog(getActivity());
                    mLogoutDialog.setMessage(R.string.logout_summary);
                    // Passing this routes the confirm click back into onClick, where the
                    // R.id.positive case performs the logout.
                    mLogoutDialog.setPositiveButton(R.string.confirm, this);
                    mLogoutDialog.setNegativeButton(R.string.cancel, null);
                }

                mLogoutDialog.show();
                break;
            case R.id.positive:
                // Logs out, opens MainActivity, removes the login cookies and drops the cached
                // user info.
                LoginManager.getInstance().logout();
                MainActivity.launch((BaseActivity) getActivity());
                HostManager.removeLoginCookies(getActivity());

                // delete cache userinfo
                UserInfoLoader.removeCache();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePushLayout();
    }
}
