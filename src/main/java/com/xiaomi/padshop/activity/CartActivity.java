/*
 * Shows the logged-in user's shopping cart in a dialog-style screen and exposes deleteCartItem and
 * editCartItem for changing it. onCreate builds the views and starts the cart loader.
 * onLoadFinished splits the returned items into list rows, a free-shipping hint and an activity
 * footer, then switches between the cart and empty layouts. Each delete or edit starts a one-shot
 * request loader; its callbacks destroy that loader when done and, on success, restart the cart
 * loader so the screen reloads from the server. The checkout, favorites and back-to-shopping
 * buttons each finish this screen after handling the tap.
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.adapter.CartListAdapter;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.loader.RequestLoader;
import com.xiaomi.shop.loader.ShoppingLoader;
import com.xiaomi.shop.model.ShoppingCartListInfo;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.xmsf.account.LoginManager;

import java.util.ArrayList;

public class CartActivity extends BaseDialogActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<ShoppingLoader.Result> {

    private View mCartContainer;
    private View mEmpty;
    private CartListAdapter mlistAdapter;
    private View mBottomArea;
    private TextView mTotal;
    private TextView mShipmentFreeHint;
    private LinearLayout mListFooter;
    private EmptyLoadingView mLoading;
    private View mToLook;
    private View mToFavorite;

    /**
     * Loader ids share one LoaderManager, so they must stay distinct: LOADER_CART reports to this
     * activity, while the delete and edit ids report to their own callback objects below.
     */
    public static final int LOADER_CART = 0, LOADER_DELETE_ITEM = 1, LOADER_EDIT_ITEM = 2;

    // 用于区分从首页进入购物车还是从其他页面进入
    private static String fromActivity = "";

    /**
     * When not logged in, the user is sent to login and the cart never opens. Otherwise the
     * caller's class name goes into the static fromActivity, so the most recent launch decides
     * where back-to-shopping leads for any instance.
     */
    public static void launch(BaseActivity currActivity) {
        if (!LoginManager.getInstance().hasLogin()) {
            currActivity.gotoLogin();
        } else {
            fromActivity = currActivity.getClass().getName();
            currActivity.startActivity(new Intent(currActivity, CartActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_activity);

        setDialogHeader(R.string.close, R.string.product_shopping_cart, R.string.shopping_button_checkout);
        headerLeftBtn.setOnClickListener(this);
        headerRightBtn.setOnClickListener(this);

        mCartContainer = findViewById(R.id.cart_container);
        mEmpty = findViewById(R.id.empty_container);
        mToLook = findViewById(R.id.btn_look);
        mToFavorite = findViewById(R.id.btn_favorite);
        mToLook.setOnClickListener(this);
        mToFavorite.setOnClickListener(this);
        // Checkout stays hidden until cart data arrives; onLoadFinished shows it and showEmptyView
        // hides it again for an empty cart.
        headerRightBtn.setVisibility(View.GONE);

        ListView list = (ListView) findViewById(R.id.list);

        // The footer is added once; onLoadFinished clears and refills it with one TextView per
        // activity node, so those lines scroll after the last cart row.
        mListFooter = new LinearLayout(this);
        mListFooter.setOrientation(LinearLayout.VERTICAL);
        list.addFooterView(mListFooter);

        mlistAdapter = new CartListAdapter(this);
        list.setAdapter(mlistAdapter);

        mBottomArea = findViewById(R.id.bottomArea);
        mTotal = (TextView) findViewById(R.id.total);
        mShipmentFreeHint = (TextView) findViewById(R.id.shipment_free_hint);

        // showEmptyView(false) makes mBottomArea visible, so hiding it must come after; the total
        // area then stays hidden until a load completes.
        showEmptyView(false);
        mBottomArea.setVisibility(View.GONE);

        mLoading = (EmptyLoadingView) findViewById(R.id.loading);

        getLoaderManager().initLoader(LOADER_CART, null, this);
    }

    @Override
    public void onClick(View v) {
        if (v == headerLeftBtn) {
            onBackPressed();
            return;
        } else if (v == headerRightBtn) {
            CheckoutActivity.launch(CartActivity.this);
            finish();
        } else if (v == mToLook) {
            // Back to shopping just finishes when the cart was opened from MainActivity. From
            // anywhere else it opens MainActivity first. fromActivity starts as an empty
            // string, so it is not null here.
            if (fromActivity.equals(MainActivity.class.getName())) {
                finish();
            } else {
                MainActivity.launch(CartActivity.this);
                finish();
            }
        } else if (v == mToFavorite) {
            UserActivity.launch(CartActivity.this, R.string.user_option_fav);
            finish();
        }
    }

    @Override
    public Loader<ShoppingLoader.Result> onCreateLoader(int id, Bundle args) {
        Loader<ShoppingLoader.Result> loader = null;

        // Only the cart id is built here; delete and edit loaders come from their own callbacks,
        // and any other id yields null.
        if (id == LOADER_CART) {
            ShoppingLoader shoppingLoader = new ShoppingLoader(this, null);
            shoppingLoader.setProgressNotifiable(mLoading);
            loader = shoppingLoader;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ShoppingLoader.Result> loader, ShoppingLoader.Result result) {
        // On error only a toast is shown and every view keeps its previous state.
        if (result.isError()) {
            ToastUtil.show(result.getErrorDesc());
        } else if (result.mInfo != null) {
            headerRightBtn.setVisibility(View.VISIBLE);
            updateShoppingCount(result.mInfo.getCount());

            ShoppingCartListInfo.Item.IncastNode ins = null;

            ArrayList<ShoppingCartListInfo.Item> items = result.mInfo.getItems();
            ArrayList<ShoppingCartListInfo.Item.ActNode> acts = new ArrayList<ShoppingCartListInfo.Item.ActNode>();

            if (items != null) {
                ArrayList<ShoppingCartListInfo.Item.CartListNode> data = new ArrayList<ShoppingCartListInfo.Item.CartListNode>();

                // Items are sorted by getType: type 3 nodes become list rows, type 5 sets ins (a
                // later one replaces an earlier one), and every type 6 node joins acts; other
                // types are dropped.
                for (ShoppingCartListInfo.Item item : items) {
                    if (item.getType() == 3) {
                        data.add((ShoppingCartListInfo.Item.CartListNode) item.getNode());
                    } else if (item.getType() == 5) {
                        ins = (ShoppingCartListInfo.Item.IncastNode) item.getNode();
                    } else if (item.getType() == 6) {
                        acts.add((ShoppingCartListInfo.Item.ActNode) item.getNode());
                    }
                }

                // When items is null the adapter keeps its previous rows.
                mlistAdapter.updateData(data);
            }

            // An empty or null total is shown as "0".
            mTotal.setText(TextUtils.isEmpty(result.mInfo.getTotal()) ? "0" : result.mInfo.getTotal());

            // The hint appears only when a type 5 node came back; its getBalance value fills the
            // xx_shipment_free format string.
            if (ins == null) {
                mShipmentFreeHint.setVisibility(View.GONE);
            } else {
                mShipmentFreeHint.setVisibility(View.VISIBLE);
                mShipmentFreeHint.setText(ShopApp.getContext().getResources()
                        .getString(R.string.xx_shipment_free, ins.getBalance()));
            }

            // Clearing before the refill keeps reloads after a delete or edit from stacking
            // duplicate activity lines.
            mListFooter.removeAllViews();

            // 活动列表，列表项左侧增加边距"cart_act_item_margin_left"
            int actMargin = (int) ShopApp.getContext().getResources()
                    .getDimension(R.dimen.cart_act_item_margin_top_bottom);
            int actMarginLeft = (int) ShopApp.getContext().getResources()
                    .getDimension(R.dimen.cart_act_item_margin_left);
            for (int i = 0; i < acts.size(); i++) {
                TextView tv = new TextView(this);
                tv.setText(acts.get(i).type + acts.get(i).info);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The first line gets double top margin and the last double bottom margin; with
                // three acts and actMargin 10, margins run 20/10, 10/10, 10/20, and a single act
                // gets 20/20.
                lp.topMargin = i == 0 ? actMargin * 2 : actMargin;
                lp.bottomMargin = i == acts.size() - 1 ? actMargin * 2 : actMargin;
                lp.leftMargin = actMarginLeft;
                mListFooter.addView(tv, lp);
            }

            // This runs last so that an empty cart hides the checkout button shown earlier in this
            // method.
            showEmptyView(result.mInfo.isEmpty());
        }
    }

    /**
     * True shows the empty layout and hides checkout; false shows the cart and total area but
     * leaves checkout visibility unchanged.
     */
    private void showEmptyView(boolean b) {
        if (b) {
            mCartContainer.setVisibility(View.GONE);
            mEmpty.setVisibility(View.VISIBLE);
            headerRightBtn.setVisibility(View.GONE);
        } else {
            mEmpty.setVisibility(View.GONE);
            mCartContainer.setVisibility(View.VISIBLE);

            mBottomArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<ShoppingLoader.Result> loader) {
    }

    /**
     * Assigned only in deleteTask.onCreateLoader; deleteCartItem relies on initLoader running that
     * callback before load is called.
     */
    private RequestLoader deleteLoader;

    private LoaderManager.LoaderCallbacks<RequestLoader.Result> deleteTask = new LoaderManager.LoaderCallbacks<RequestLoader.Result>() {

        @Override
        public Loader<RequestLoader.Result> onCreateLoader(int id, Bundle args) {
            RequestLoader loader = null;
            if (id == LOADER_DELETE_ITEM) {
                mLoading.startLoading(false);
                deleteLoader = new RequestLoader(CartActivity.this);
                loader = deleteLoader;
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<RequestLoader.Result> loader, RequestLoader.Result result) {
            mLoading.stopLoading(false);
            // Destroying the id means the next deleteCartItem call makes initLoader build a fresh
            // loader instead of reusing this one.
            getLoaderManager().destroyLoader(LOADER_DELETE_ITEM);

            // A null result is ignored without a message. SimpleResult only reads the error fields
            // from the raw response; on success restartLoader drops the cached cart result and
            // fetches it again.
            if (result != null) {
                SimpleResult sr = new SimpleResult();
                sr.parseError(result.mData);
                if (sr.isError()) {
                    ToastUtil.show(sr.getErrorDesc());
                } else {
                    getLoaderManager().restartLoader(LOADER_CART, null, CartActivity.this);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<RequestLoader.Result> loader) {
        }
    };

    private RequestLoader editLoader;

    /**
     * Same flow as deleteTask, under the edit id and writing editLoader.
     */
    private LoaderManager.LoaderCallbacks<RequestLoader.Result> editTask = new LoaderManager.LoaderCallbacks<RequestLoader.Result>() {

        @Override
        public Loader<RequestLoader.Result> onCreateLoader(int id, Bundle args) {
            RequestLoader loader = null;
            if (id == LOADER_EDIT_ITEM) {
                mLoading.startLoading(false);
                editLoader = new RequestLoader(CartActivity.this);
                loader = editLoader;
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<RequestLoader.Result> loader, RequestLoader.Result result) {
            mLoading.stopLoading(false);
            getLoaderManager().destroyLoader(LOADER_EDIT_ITEM);

            if (result != null) {
                SimpleResult sr = new SimpleResult();
                sr.parseError(result.mData);
                if (sr.isError()) {
                    ToastUtil.show(sr.getErrorDesc());
                } else {
                    getLoaderManager().restartLoader(LOADER_CART, null, CartActivity.this);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<RequestLoader.Result> loader) {
        }

    };

    /**
     * initLoader must come first: it creates and assigns deleteLoader, which load then sends the
     * delete request through with the given itemId.
     */
    public void deleteCartItem(String itemId) {
        getLoaderManager().initLoader(LOADER_DELETE_ITEM, null, deleteTask);
        Request request = new Request(HostManager.getDeleteCart());
        request.addParam("itemId", itemId);
        deleteLoader.load(LOADER_DELETE_ITEM, request);
    }

    /**
     * The new quantity is sent as the string count under the "consumption" parameter; the cart
     * reloads only if the response carries no error.
     */
    public void editCartItem(String itemId, String count) {
        getLoaderManager().initLoader(LOADER_EDIT_ITEM, null, editTask);
        Request request = new Request(HostManager.getEditConsumption());
        request.addParam("itemId", itemId);
        request.addParam("consumption", count);
        editLoader.load(LOADER_EDIT_ITEM, request);
    }

    /**
     * Used only to parse error fields from a raw response; its two overrides return null and 0 and
     * are not called here.
     */
    private static class SimpleResult extends BaseResult {

        @Override
        public BaseResult shallowClone() {
            return null;
        }

        @Override
        protected int getCount() {
            return 0;
        }

    }
}
