/*
 * Shows the user's saved addresses in a list and lets the user add a new one or open an existing
 * one. onActivityCreated calls reload, which restarts the loader. onCreateLoader builds an
 * AddressInfoLoader that drives the loading view, and onLoadFinished hands the address list to the
 * adapter and switches the empty warning. Each row view carries its AddressInfo as a tag, so the
 * click handler reads the bound address back from the clicked view.
 */
package com.xiaomi.padshop.fragment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.AddressEditActivity;
import com.xiaomi.padshop.activity.AddressTvActivity;
import com.xiaomi.padshop.activity.BaseActivity;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.AddressInfoLoader;
import com.xiaomi.shop.model.AddressInfo;
import com.xiaomi.shop.ui.BaseFragment;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.widget.EmptyLoadingView;

public class UserAddressListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<AddressInfoLoader.Result> {

    /**
     * Loader id used by reload and matched in onCreateLoader; for any other id onCreateLoader
     * returns null.
     */
    public static final int LOADER_LIST = 0;

    private boolean isEvent;

    private ListView mList;
    private TextView mEmptyWarn;
    private EmptyLoadingView mLoading;
    /**
     * Created in onCreateView and refilled with the whole list on every successful load.
     */
    private BaseDataAdapter<AddressInfo> mAdapter;

    private View mAdd;

    public static UserAddressListFragment newInstance() {
        return new UserAddressListFragment();
    }

    private boolean allowAddAddress;
    private boolean fromCheckout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.user_address_list_fragment, container, false);
        mAdd = v.findViewById(R.id.add);
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button launches the editor with only the activity and no AddressInfo.
                AddressEditActivity.launch((BaseActivity) getActivity());
            }
        });
        mList = (ListView) v.findViewById(R.id.list);
        // newView hides the row image and replaces the edit icon's background with a right arrow;
        // bindView fills the three text lines from one AddressInfo.
        mAdapter = new BaseDataAdapter<AddressInfo>(getActivity()) {
            @Override
            public View newView(Context context, AddressInfo data, ViewGroup parent) {
                View v = LayoutInflater.from(context).inflate(R.layout.address_list_item, null);
                v.findViewById(R.id.img).setVisibility(View.GONE);
                ((ImageView)v.findViewById(R.id.edit)).setBackgroundResource(R.drawable.arrow_right);
                return v;
            }

            @Override
            public void bindView(View view, int position, AddressInfo data) {
                TextView up = (TextView) view.findViewById(R.id.address_item_up);
                TextView middle = (TextView) view.findViewById(R.id.address_item_middle);
                TextView bottom = (TextView) view.findViewById(R.id.address_item_bottom);
                // Consignee and phone are joined with two spaces, while the other lines use single
                // spaces; for example district, street and zip code become "district street zip".
                up.setText(data.getConsignee() + "  " + data.getTel());
                middle.setText(data.getProvince() + " " + data.getCity());
                bottom.setText(data.getDistrict() + " " + data.getAddress() + " "
                        + data.getZipCode());
                View mTip = view.findViewById(R.id.tv_address_tips_container);
                // The tips container shows only for a non-zero area id; an area id of 0 hides it,
                // and the same rule picks the screen opened on click.
                if(data.getAreaId() == 0){
                    mTip.setVisibility(View.GONE);
                }else if(data.getAreaId() != 0){
                    mTip.setVisibility(View.VISIBLE);
                }
                // The tag is what onItemClick reads back, so it must be set on every bind,
                // including recycled views.
                view.setTag(data);
            }
        };
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                AddressInfo data = (AddressInfo) v.getTag();
                // A view whose tag was never set gives null, and the click is ignored.
                if (data != null) {
                    // Area id 0 opens AddressEditActivity, and any other value opens
                    // AddressTvActivity; both get the address and true.
                    if(data.getAreaId()==0){
                        AddressEditActivity
                        .launch((BaseActivity) getActivity(), data, true);
                    }else {
                        AddressTvActivity.launch((BaseActivity) getActivity(), data, true);
                    }
                    
                }
            }
        });

        mEmptyWarn = (TextView) v.findViewById(R.id.warn);
        mEmptyWarn.setText(R.string.warn_no_address);
        mLoading = (EmptyLoadingView) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreateView, so the fragment's activity is already
        // created when the loader manager is used.
        reload();
    }

    @Override
    public Loader<AddressInfoLoader.Result> onCreateLoader(int id, Bundle args) {
        AddressInfoLoader loader = null;
        if (id == LOADER_LIST) {
            loader = new AddressInfoLoader(getActivity(), false);
            loader.setProgressNotifiable(mLoading);
            // The list loader is built with false for both the constructor flag and
            // setFromCheckout, and mLoading receives its progress updates.
            loader.setFromCheckout(false);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<AddressInfoLoader.Result> loader, AddressInfoLoader.Result data) {
        // On error only a toast appears and the adapter keeps its earlier rows; a null list
        // without an error changes nothing.
        if (data.isError()) {
            ToastUtil.show(data.getErrorDesc());
        } else if (data.mAddressInfos != null) {
            mAdapter.updateData(data.mAddressInfos);
            // The warning is visible only when the list is empty, for example zero addresses gives
            // VISIBLE and three gives GONE.
            mEmptyWarn.setVisibility(data.mAddressInfos.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<AddressInfoLoader.Result> loader) {
    }

    public void reload() {
        // restartLoader drops any loader already held under this id and calls onCreateLoader
        // again, so each reload builds a fresh AddressInfoLoader and fetches the list from
        // scratch.
        getLoaderManager().restartLoader(LOADER_LIST, null, this);
    }

}
