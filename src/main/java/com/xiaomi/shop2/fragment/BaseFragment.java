package com.xiaomi.shop2.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop.xmsf.account.ui.LoginActivity;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop2.event.UpdateCountEvent;
import com.xiaomi.shop2.widget.BadgeView;

/**
 * Base of the phone version's pages: a title bar (the title, and the cart count that opens the
 * cart) over the page's own content, which the subclass creates. It hears logins and logouts
 * while it exists, opens the login and the cart, and shows the cart count of ShopApp.
 */
public abstract class BaseFragment extends Fragment implements LoginManager.AccountListener {
    /** Told how a login started from a web page ended (0: it failed). */
    public interface WebViewListener {
        void noticeWebView(int result);
    }

    public static WebViewListener mListener;

    /** For a login prompt closed without an answer: tells the waiting web page no login was made. */
    protected final DialogInterface.OnDismissListener onDialogDismiss = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mListener != null) {
                mListener.noticeWebView(0);
            }
        }
    };

    protected View mTitleBar;
    protected TextView mTitle;
    protected BadgeView mCartCount;

    /** The page's content, created under the title bar. */
    protected abstract View createContentView(LayoutInflater inflater, Bundle savedInstanceState);

    /** Loads the page again, e.g. after a failed load; the type is the failure's (0 when none). */
    public abstract void reload(int type);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginManager.getInstance().addLoginListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeLoginListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(getActivity());
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        titleBar.setPadding(padding, padding, padding, padding);
        mTitle = new TextView(getActivity());
        mTitle.setTextSize(18);
        titleBar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mCartCount = new BadgeView(getActivity(), null);
        mCartCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoShoppingCart();
            }
        });
        titleBar.addView(mCartCount);
        mTitleBar = titleBar;
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        View content = createContentView(inflater, savedInstanceState);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        updateShoppingCountView();
        return root;
    }

    /** Shows ShopApp's cart count; subclasses with their own cart badge add theirs. */
    protected void updateShoppingCountView() {
        if (mCartCount != null) {
            mCartCount.setCount(ShopApp.sShoppingCount);
        }
    }

    /** The cart count changed; delivered to the subclasses that register with EventBus. */
    public void onEvent(UpdateCountEvent event) {
        updateShoppingCountView();
    }

    protected void gotoAccount() {
        LoginActivity.launch(getActivity());
    }

    protected void gotoShoppingCart() {
        BasePluginFragment.Fasade.startNewPluginActivity(getActivity(), "102", new Bundle());
    }

    /** The activity's fragment manager, or null once the fragment has left its activity. */
    protected FragmentManager getSupportFragmentManager() {
        FragmentActivity activity = getActivity();
        return activity == null ? null : activity.getSupportFragmentManager();
    }

    /** The name the fragment manager keeps this page under; null until it holds the page. */
    protected String getStateId() {
        return getTag();
    }

    @Override
    public void onLogin(String userId, String authToken, String security) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onInvalidAuthonToken() {
    }
}
