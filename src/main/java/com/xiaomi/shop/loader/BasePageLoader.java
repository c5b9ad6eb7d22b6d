package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

/**
 * A loader of a list in pages: each {@code forceLoad} after a loaded page asks for the next one
 * and merges it in; page 1 replaces what was there. {@link #mPage} is the page last loaded, or
 * the one {@link #setPage} set.
 */
public abstract class BasePageLoader<T extends BaseResult> extends BaseLoader<T> {
    public int mPage = 1;
    private boolean mPageLoaded;
    private boolean mHasNextPage = true;

    public BasePageLoader(Context context) {
        super(context);
    }

    /** The next load asks for this page; page 1 starts the list over. */
    public void setPage(int page) {
        mPage = page;
        mPageLoaded = false;
        mHasNextPage = true;
    }

    public boolean hasNextPage() {
        return mHasNextPage;
    }

    @Override
    public void reload() {
        setPage(1);
        super.reload();
    }

    public abstract class PageUpdateLTask extends UpdateTask {
        private int mTaskPage;

        protected abstract Request getRequest(int page);

        /** Combines the list so far with a later page. */
        protected abstract T merge(T oldResult, T newResult);

        protected int getPageSizeValue() {
            return HostManager.Parameters.Values.PAGESIZE_VALUE;
        }

        @Override
        protected Request getRequest() {
            mTaskPage = mPageLoaded ? mPage + 1 : mPage;
            return getRequest(mTaskPage);
        }

        @Override
        protected T onDataLoaded(T oldResult, T newResult) {
            return mTaskPage == 1 ? newResult : merge(oldResult, newResult);
        }

        @Override
        protected void onPostExecute(T result) {
            if (result != null && !result.isError()) {
                mPage = mTaskPage;
                mPageLoaded = true;
                mHasNextPage = result.getCount() >= getPageSizeValue();
            }
            super.onPostExecute(result);
        }
    }
}
