/*
 * Lists the products the user can review, loading them page by page as the list scrolls, and opens
 * the review screen for a tapped product. onActivityCreated starts the loader once with
 * initLoader, and onCreateLoader stores the ReviewListLoader in the inherited mLoader field. The
 * scroll listener and reload reach the loader only through that field. Each row is tagged with its
 * ReviewInfo so the click handler can pass the product id, image URL, name and displayed price on.
 */
package com.xiaomi.padshop.fragment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.activity.BaseActivity;
import com.xiaomi.padshop.activity.WriteCommentActivity;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.BasePageLoader;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.loader.ReviewListLoader;
import com.xiaomi.shop.model.ReviewInfo;
import com.xiaomi.shop.ui.BaseFragment;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.widget.PageScrollListener;

public class UserCommentProductListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ReviewListLoader.Result> {

    /**
     * Id used with initLoader and checked in onCreateLoader.
     */
    public static final int LOADER_LIST = 0;

    private ListView mList;
    private TextView mEmptyWarn;
    private EmptyLoadingView mLoading;
    private BaseDataAdapter<ReviewInfo> mAdapter;

    public static UserCommentProductListFragment newInstance() {
        return new UserCommentProductListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.user_comment_product_list_fragment, container, false);
        mList = (ListView) v.findViewById(R.id.list);
        // The scroll listener is attached before any data arrives, and its Runnable checks
        // mLoader, which stays null until onCreateLoader runs.
        mList.setOnScrollListener(mOnScrollListener);
        mAdapter = new BaseDataAdapter<ReviewInfo>(getActivity()) {
            @Override
            public View newView(Context context, ReviewInfo data, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.comment_product_list_item, null);
            }

            @Override
            public void bindView(View view, int position, ReviewInfo data) {
                // The tag is set first so the click listener can always recover the ReviewInfo for
                // this row.
                view.setTag(data);
                ImageView img = (ImageView) view.findViewById(R.id.img);
                TextView name = (TextView) view.findViewById(R.id.name);
                TextView price = (TextView) view.findViewById(R.id.price);
                // The 0 passed to loadImage is the same value the favorites list uses for its
                // rows.
                ImageLoader.getInstance().loadImage(img, data.getGoodsImage(), 0);
                name.setText(data.getGoodsName());
                // The price goes into the price_xx_yuan format string through the application
                // context, so the row text holds the formatted string rather than the raw value.
                price.setText(ShopApp.getContext().getResources().getString(R.string.price_xx_yuan,data.getPrice()));
            }
        };
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ReviewInfo data = (ReviewInfo) v.getTag();
                // The price handed to the review screen is read from the row's TextView, so it is
                // the formatted text bindView set, not the raw price.
                TextView price = (TextView) v.findViewById(R.id.price);
                if (data != null && price != null) {
                        // getGoodsImage is called without a null check, so every ReviewInfo shown
                        // here is expected to carry an image.
                        WriteCommentActivity.launch((BaseActivity) getActivity(), data.getGoodsId(),
                                data.getGoodsImage().getFileUrl(), data.getGoodsName(), price.getText().toString());
                }
            }
        });

        mEmptyWarn = (TextView) v.findViewById(R.id.warn);
        mEmptyWarn.setText(R.string.warn_no_comment_product);
        mLoading = (EmptyLoadingView) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id if the loader manager still holds one,
        // instead of creating a new one as restartLoader would.
        getLoaderManager().initLoader(LOADER_LIST, null, this);
    }

    private AbsListView.OnScrollListener mOnScrollListener = new PageScrollListener(new Runnable() {
        @Override
        public void run() {
            // A new page is requested only when a loader exists, no load is running and the paging
            // loader reports a next page; otherwise repeated scroll callbacks do nothing.
            if (mLoader != null && !mLoader.isLoading() && ((BasePageLoader) mLoader).hasNextPage()) {
                mLoader.forceLoad();
            }
        }

    });

    public void reload() {
        // Before onCreateLoader has run there is no loader, and the call does nothing.
        if(mLoader!=null){
            mLoader.reload();
        }
    }

    @Override
    public Loader<ReviewListLoader.Result> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_LIST) {
            mLoader = new ReviewListLoader(getActivity());
        }
        // The progress target is attached to whatever mLoader holds at this point, so the loading
        // view follows the current load.
        mLoader.setProgressNotifiable(mLoading);
        return (Loader<ReviewListLoader.Result>) mLoader;
    }

    @Override
    public void onLoadFinished(Loader<ReviewListLoader.Result> loader, ReviewListLoader.Result data) {
        // An error result shows its description as a toast and leaves the current rows in place.
        if (data.isError()) {
            ToastUtil.show(data.getErrorDesc());
        } else if (data.mReviewList != null) {
            mAdapter.updateData(data.mReviewList);
            // Reached only with a non-null list, so the warning depends on the list being empty.
            mEmptyWarn.setVisibility(data.mReviewList == null || data.mReviewList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<ReviewListLoader.Result> loader) {

    }

}
