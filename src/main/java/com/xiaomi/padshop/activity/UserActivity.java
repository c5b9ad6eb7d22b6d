/*
 * Account page that shows a login panel or the user's header, counts of unpaid and shipping
 * orders, and an option list whose selection swaps the fragment in the detail container. onCreate
 * builds the list from string resource ids and, if the user is logged in, clicks the option chosen
 * by the launch extra. onResume refreshes the header and opens that option if the login happened
 * after the page opened. User info comes from a cached result or UserInfoLoader, and counts come
 * from UserRemindLoader. Static listeners registered in onCreate and cleared in onDestroy,
 * together with activity results, make the shown fragment reload when its data changes.
 */
package com.xiaomi.padshop.activity;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.fragment.UserAddressListFragment;
import com.xiaomi.padshop.fragment.UserCommentProductListFragment;
import com.xiaomi.padshop.fragment.UserCouponFragment;
import com.xiaomi.padshop.fragment.UserFavoriteListFragment;
import com.xiaomi.padshop.fragment.UserOrderListFragment;
import com.xiaomi.padshop.fragment.UserRechargeListFragment;
import com.xiaomi.padshop.fragment.UserSettingFragment;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.loader.UserInfoLoader;
import com.xiaomi.shop.loader.UserRemindLoader;
import com.xiaomi.shop.model.UserInfo;
import com.xiaomi.shop.util.FavUtil;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.Calendar;

public class UserActivity extends BaseNavBarActivity implements
        LoaderManager.LoaderCallbacks<UserInfoLoader.Result>, AdapterView.OnItemClickListener,
        View.OnClickListener, AddressTvActivity.OnTvAddressChangedListener , AddressEditActivity.OnAddressChangedListener ,FavUtil.OnFavListener {
    /**
     * Both ids share this activity's LoaderManager: user info reports to the activity itself, and
     * reminders report to mUserRemindLoaderCallback.
     */
    public static final int LOADER_USERINFO = 0;
    public static final int LOADER_USERREMIND = 1;

    private View mUnloginView;
    private LinearLayout mUserInfoViewParent;
    private View mUserInfoView;
    private ImageView mAvatar;
    private TextView mGreeting;
    private TextView mUserName;
    private EmptyLoadingView mUserInfoLoading;
    private ListView mOptionList;

    private View mDetailView;

    private View mUnpay;
    private View mShipment;
    private TextView mUnpayNum;
    private TextView mShipmentNum;

    /**
     * -1 means no option has been opened yet. onResume relies on it to spot a login that happened
     * after the page opened, and bindView compares row positions with it to highlight the selected
     * row.
     */
    private int mSelectedIdx = -1;
    /** The position of the option the page opens on. */
    private int mDefaultIdx;

    public static void launch(BaseActivity activity) {
        activity.startActivity(new Intent(activity, UserActivity.class));
    }

    /**
     * The extra is the string resource id of an option label, such as
     * R.string.user_option_coupons; an id matching no option falls back to the first option,
     * orders.
     */
    public static void launch(BaseActivity activity, int defaultOptionResId) {
        Intent intent = new Intent(activity, UserActivity.class);
        intent.putExtra("defaultOptionResId", defaultOptionResId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user.setEnabled(false);

        mUserInfoViewParent = (LinearLayout) findViewById(R.id.userInfoViewParent);

        mUnloginView = findViewById(R.id.unloginView);
        mUnloginView.setOnClickListener(this);
        TextView loginNow = (TextView) mUnloginView.findViewById(R.id.loginNow);
        // Fake bold makes the regular font look bold without loading a bold typeface.
        loginNow.getPaint().setFakeBoldText(true);

        mUserInfoView = findViewById(R.id.userInfoView);
        mAvatar = (ImageView) mUserInfoView.findViewById(R.id.avatar);
        mGreeting = (TextView) mUserInfoView.findViewById(R.id.greeting);
        mUserName = (TextView) mUserInfoView.findViewById(R.id.userName);
        mUserName.getPaint().setFakeBoldText(true);

        mUnpay = findViewById(R.id.unpayBtn);
        mUnpay.setOnClickListener(this);
        mShipment = findViewById(R.id.shipmentBtn);
        mShipment.setOnClickListener(this);

        mUnpayNum = (TextView) findViewById(R.id.unpayNum);
        mUnpayNum.setVisibility(View.GONE);
        mShipmentNum = (TextView) findViewById(R.id.shipmentNum);
        mShipmentNum.setVisibility(View.GONE);

        mUserInfoLoading = (EmptyLoadingView) mUserInfoView.findViewById(R.id.userInfoLoading);

        mOptionList = (ListView) findViewById(R.id.optionList);
        // Each item is a string resource id. bindView uses it as the row title and also stores it
        // as the row's tag, which onItemClick reads to choose the fragment; the row at
        // mSelectedIdx and its arrow are drawn selected.
        BaseDataAdapter<Integer> ad = new BaseDataAdapter<Integer>(this) {
            @Override
            public View newView(Context context, Integer data, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.user_option_list_item, null);
            }

            @Override
            public void bindView(View view, int position, Integer data) {
                TextView tv = (TextView) view.findViewById(R.id.title);
                tv.setText(data.intValue());
                view.setTag(data);
                tv.setSelected(mSelectedIdx == position);
                view.findViewById(R.id.arrow).setSelected(mSelectedIdx == position);
            }
        };
        mOptionList.setAdapter(ad);

        // The order added here fixes each option's position, which mDefaultIdx, mSelectedIdx and
        // the highlight in bindView all index into.
        ArrayList<Integer> data = new ArrayList<Integer>();
        data.add(R.string.user_option_orders);
        data.add(R.string.user_option_recharge);
        data.add(R.string.user_option_coupons);
        data.add(R.string.user_option_fav);
        data.add(R.string.user_option_comment);
        data.add(R.string.user_option_addresses);
        data.add(R.string.user_option_setting);
        ad.updateData(data);
        mOptionList.setOnItemClickListener(this);

        mDetailView = findViewById(R.id.detail);

        // The loop maps the launch extra to a list position. For example, R.string.user_option_fav
        // matches the fourth entry, so idx becomes 3; with no match idx stays 0.
        int defaultOptionResId = getIntent().getIntExtra("defaultOptionResId", R.string.user_option_orders);
        int idx = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).intValue() == defaultOptionResId) {
                idx = i;
                break;
            }
        }
        mDefaultIdx = idx;
        if(LoginManager.getInstance().hasLogin()){
            // The row view is built through the adapter so that it carries the tag onItemClick
            // requires. When the user is logged out nothing opens here, and onResume opens the
            // option after login.
            mOptionList.performItemClick(ad.getView(idx, null, mOptionList), idx, 0);
        }

        // These static registrations let address and favourite changes reach this page; onDestroy
        // clears all three.
        AddressTvActivity.setTvAddressChangedListener(this);
        AddressEditActivity.setAddressChangedListener(this);
        FavUtil.setFavListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUi();
        // Logged in since the page opened (from its login panel): the page's option is shown.
        if (mSelectedIdx == -1 && LoginManager.getInstance().hasLogin()) {
            mOptionList.performItemClick(mOptionList.getAdapter().getView(mDefaultIdx, null, mOptionList), mDefaultIdx, 0);
        }
    }

    @Override
    public void onLogin(String userId, String authToken, String security) {
        super.onLogin(userId, authToken, security);
        // Refreshes the header right away on login instead of waiting for the next onResume.
        updateUi();
    }

    /**
     * When logged in, a cached user-info result is used directly; otherwise the header is blanked
     * and UserInfoLoader is restarted. Reminder counts are reloaded on every call. When logged
     * out, the login panel replaces the detail area and both counts are hidden.
     */
    private void updateUi() {
        if (LoginManager.getInstance().hasLogin()) {
            mUnloginView.setVisibility(View.GONE);
            UserInfoLoader.Result userInfoResult = UserInfoLoader.getUpdatedResult();
            if (userInfoResult != null) {
                setUserInfo(userInfoResult.userInfo);
            } else {
                mAvatar.setImageResource(R.drawable.avatar);
                mUserName.setText("");
                mGreeting.setText("");
                mUnpayNum.setVisibility(View.GONE);
                mShipmentNum.setVisibility(View.GONE);

                getLoaderManager().restartLoader(LOADER_USERINFO, null, this);
            }
            getLoaderManager().restartLoader(LOADER_USERREMIND, null, mUserRemindLoaderCallback);
            mDetailView.setVisibility(View.VISIBLE);
        } else {
            mUnloginView.setVisibility(View.VISIBLE);
            mDetailView.setVisibility(View.GONE);
            mUnpayNum.setVisibility(View.GONE);
            mShipmentNum.setVisibility(View.GONE);
        }
    }

    /**
     * Null info is ignored. The avatar is loaded only when the icon is valid, so otherwise the
     * current image stays. The greeting follows the hour of day: before 12 is morning, 12 to 17 is
     * afternoon, and 18 onward is evening; for example, hour 17 gives afternoon.
     */
    private void setUserInfo(UserInfo info) {
        if (info != null) {
            if (info.icon.isValid()) {
                ImageLoader.getInstance().loadImage(
                        mAvatar, info.icon,
                        R.drawable.avatar);
            }
            mUserName.setText(info.name);

            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            mGreeting.setText(hour < 12 ?
                    R.string.greeting_morning : hour < 18 ? R.string.greeting_afternoon : R.string.greeting_evening);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Rows without a tag are ignored. A logged-out user is sent to login and the selection
        // does not change.
        Integer tag = (Integer) v.getTag();
        if (tag != null) {
            if (!LoginManager.getInstance().hasLogin()) {
                gotoLogin();
                return;
            }
            mSelectedIdx = position;
            ((BaseDataAdapter<?>) mOptionList.getAdapter()).notifyDataSetChanged();

            // The current fragment is replaced only when it is of a different type, so tapping the
            // option already open keeps its state instead of rebuilding it.
            Fragment f = getFragmentManager().findFragmentById(R.id.detail);
            switch (tag.intValue()) {
                case R.string.user_option_orders:
                    if (f == null
                        || !(f instanceof UserOrderListFragment)) {
                        getFragmentManager().beginTransaction().replace(R.id.detail,
                            UserOrderListFragment.newInstance()).commit();
                    }
                    break;
                case R.string.user_option_recharge:
                    if (f == null
                        || !(f instanceof UserRechargeListFragment)) {
                       getFragmentManager().beginTransaction().replace(R.id.detail,
                               UserRechargeListFragment.newInstance()).commit();
                    }
                    break;
                case R.string.user_option_coupons:
                    if (f == null
                            || !(f instanceof UserCouponFragment)) {
                        getFragmentManager().beginTransaction().replace(R.id.detail,
                                UserCouponFragment.newInstance()).commit();
                    }
                    break;
                case R.string.user_option_fav:
                    if (f == null
                            || !(f instanceof UserFavoriteListFragment)) {
                        getFragmentManager().beginTransaction().replace(R.id.detail,
                                UserFavoriteListFragment.newInstance()).commit();
                    }
                    break;
                case R.string.user_option_comment:
                    if (f == null
                            || !(f instanceof UserCommentProductListFragment)) {
                        getFragmentManager().beginTransaction().replace(R.id.detail,
                                UserCommentProductListFragment.newInstance()).commit();
                    }
                    break;
                case R.string.user_option_addresses:
                    if (f == null
                            || !(f instanceof UserAddressListFragment)) {
                        getFragmentManager().beginTransaction().replace(R.id.detail,
                                UserAddressListFragment.newInstance()).commit();
                    }
                    break;
                case R.string.user_option_setting:
                    if (f == null
                            || !(f instanceof UserSettingFragment)) {
                        getFragmentManager().beginTransaction().replace(R.id.detail,
                                UserSettingFragment.newInstance()).commit();
                    }
                    break;
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.user_activity;
    }

    @Override
    protected int getContentLayout() {
        return 0;
    }

    @Override
    public Loader<UserInfoLoader.Result> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_USERINFO) {
            UserInfoLoader loader = new UserInfoLoader(this);
            // Progress for this loader is shown in the header's own loading view.
            loader.setProgressNotifiable(mUserInfoLoading);
            return loader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<UserInfoLoader.Result> loader, UserInfoLoader.Result result) {
        // Error results leave the header as updateUi left it: the default avatar and empty name
        // and greeting.
        if (!result.isError()) {
            setUserInfo(result.userInfo);
        }
    }

    @Override
    public void onLoaderReset(Loader<UserInfoLoader.Result> loader) {

    }

    private LoaderManager.LoaderCallbacks<UserRemindLoader.Result> mUserRemindLoaderCallback =
            new LoaderManager.LoaderCallbacks<UserRemindLoader.Result>() {
        @Override
        public Loader<UserRemindLoader.Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_USERREMIND) {
                return new UserRemindLoader(UserActivity.this);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<UserRemindLoader.Result> loader, UserRemindLoader.Result data) {
            // Missing reminder data leaves both counts as they were; setRemindCount decides
            // whether each count is visible.
            if (data != null && data.mRemindInfo != null) {
                setRemindCount(mUnpayNum, data.mRemindInfo.getUnPayCount());
                setRemindCount(mShipmentNum, data.mRemindInfo.getExpressCount());
            }
        }

        @Override
        public void onLoaderReset(Loader<UserRemindLoader.Result> loader) {
        }
    };

    /**
     * A count of 3 shows "3"; zero or a negative count hides the badge.
     */
    private void setRemindCount(TextView tv, int count) {
        if (count > 0) {
            tv.setText(String.valueOf(count));
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The login panel, and either shortcut while logged out, go to gotoAccount; while logged
        // in, the shortcuts open their own order lists.
        if (v == mUnloginView) {
            gotoAccount();
        } else if (v == mUnpay) {
            if (LoginManager.getInstance().hasLogin()) {
                OrderListActivity.launch(this, "7");
            } else {
                gotoAccount();
            }
        } else if (v == mShipment) {
            if (LoginManager.getInstance().hasLogin()) {
                OrderDeliverListActivity.launch(this, "");
            } else {
                gotoAccount();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results count, and each request code reloads a fragment only if a
        // fragment of the matching type is currently shown. Codes 101 and 102 reload the address
        // list, 100 reloads the comment list, and 200 reloads the order list only when the refresh
        // extra is true.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101 || requestCode == 102) {
                Fragment f = getFragmentManager().findFragmentById(R.id.detail);
                if (f instanceof UserAddressListFragment) {
                    ((UserAddressListFragment) f).reload();
                }
            } else if (requestCode == 100) {
                Fragment f = getFragmentManager().findFragmentById(R.id.detail);
                if (f instanceof UserCommentProductListFragment) {
                    ((UserCommentProductListFragment) f).reload();
                }
            } else if (requestCode == 200) {
                boolean isRefresh = data.getBooleanExtra("intent_extra_order_list_isrefresh", false);
                if (isRefresh) {
                    Fragment f = getFragmentManager().findFragmentById(R.id.detail);
                    if (f instanceof UserOrderListFragment) {
                        ((UserOrderListFragment) f).reload();
                    }
                }
            }
        }
    }

    /**
     * Called by AddressEditActivity through its static listener; onTvChanged below is the same for
     * AddressTvActivity.
     */
    @Override
    public void onChanged() {
        Fragment f = getFragmentManager().findFragmentById(R.id.detail);
        if (f instanceof UserAddressListFragment) {
            ((UserAddressListFragment) f).reload();
        }
    }

    @Override
    public void onTvChanged() {
        Fragment f = getFragmentManager().findFragmentById(R.id.detail);
        if (f instanceof UserAddressListFragment) {
            ((UserAddressListFragment) f).reload();
        }
    }

    @Override
    public void onFavChanged() {
        // Favourite changes are forwarded only while the favourites fragment is the one shown.
        Fragment f = getFragmentManager().findFragmentById(R.id.detail);
        if (f instanceof UserFavoriteListFragment) {
            ((UserFavoriteListFragment) f).onFavChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity is not recreated here, so the header width is read again from the dimension
        // resource for the new configuration and written into the existing layout params.
        ViewGroup.LayoutParams lp = mUserInfoViewParent.getLayoutParams();
        lp.width = (int) getResources().getDimension(R.dimen.user_cat_view_width);
    }

    @Override
    protected void onDestroy() {
        // The static listeners are cleared so that later address and favourite changes no longer
        // reach this destroyed activity.
        AddressTvActivity.setTvAddressChangedListener(null);
        AddressEditActivity.setAddressChangedListener(null);
        FavUtil.setFavListener(null);
        super.onDestroy();
    }

}
