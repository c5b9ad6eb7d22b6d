/*
 * Lists the user's saved addresses in a dialog-styled screen and returns the chosen address id to
 * the caller. launch passes the current id and three flags as extras, and onCreate reads them,
 * binds an AddressListAdapter and starts an AddressInfoLoader. The loaded result fills the list
 * and decides whether the header's add button shows. Tapping a row in use mode returns its id at
 * once. The add button and edit mode open AddressEditActivity or AddressTvActivity, and the ids
 * those screens return are relayed through onActivityResult. onCreate registers this activity as
 * AddressEditActivity's change listener, onDestroy clears it, and onChanged reloads the list.
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager.LoaderCallbacks;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.activity.AddressEditActivity.OnAddressChangedListener;
import com.xiaomi.padshop.adapter.AddressListAdapter;
import com.xiaomi.shop.loader.AddressInfoLoader;
import com.xiaomi.shop.loader.RequestLoader;
import com.xiaomi.shop.model.AddressInfo;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.widget.EmptyLoadingView;

public class AddressListActivity extends BaseDialogActivity implements OnClickListener,
    LoaderCallbacks<AddressInfoLoader.Result>, OnAddressChangedListener {
    /**
     * Selects what a row tap does: MODE_USE returns the address and MODE_EDIT opens it for
     * editing; onCreate starts in MODE_USE.
     */
    public static final int MODE_USE = 0;// 使用
    public static final int MODE_EDIT = 1;// 编辑
    
    private ListView mListView;
    private EmptyLoadingView mLoadingView;
    private AddressListAdapter mAdapter;
    private AddressInfoLoader mLoader;
    private ProgressDialog mProgressDialog;
    private RequestLoader mDeteteAddressLoader;
    /**
     * Id of the address currently in use, handed to the adapter's constructor along with this
     * activity.
     */
    private String mAddressId;
    private boolean fromCheckout;
    /**
     * Event mode hides the add button and makes a tap on it do nothing; allowAddAddress picks
     * which add screen opens.
     */
    private boolean isEvent;
    private boolean allowAddAddress;
    
    private int mMode;
    
    private OnItemClickListener mItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AddressInfo item = (AddressInfo) parent.getItemAtPosition(position);
            if (mMode == MODE_USE) {
                // The id comes from the AddressInfo stored as the row view's tag rather than from
                // item; it is marked checked in the adapter, sent back under the same extra key
                // launch uses, and the screen closes.
                String addressId = ((AddressInfo) view.getTag()).getAddressId();
                mAdapter.setCheckedAddressId(addressId);
                Intent intent = new Intent();
                intent.putExtra("com.xiaomi.shop.extra_address_id", addressId);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                if (mMode == MODE_EDIT) {
                    // An area id of 0 opens AddressEditActivity; any other value, such as 5, opens
                    // AddressTvActivity.
                    if (item.getAreaId() == 0) {
                        AddressEditActivity.launch(AddressListActivity.this, item, false);
                    } else {
                        AddressTvActivity.launch(AddressListActivity.this, item, false);
                    }
                }
            }
        }
    };
    
    /**
     * Starts the list for a result with request code 1; the caller receives the selected id under
     * the com.xiaomi.shop.extra_address_id extra.
     */
    public static void launch(BaseActivity activity, String addressId, boolean isEvent, boolean allowAdd, boolean isFromCheckout) {
        Intent intent = new Intent(activity, AddressListActivity.class);
        intent.putExtra("com.xiaomi.shop.extra_address_id", addressId);
        intent.putExtra("com.xiaomi.shop.extra_address_is_event", isEvent);
        intent.putExtra("com.xiaomi.shop.extra_address_tv_allowadd", allowAdd);
        intent.putExtra("com.xiaomi.shop.extra_address_id_from_checkout", isFromCheckout);
        activity.startActivityForResult(intent, 1);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_list_activity);
        setDialogHeader(R.string.back, R.string.use_address, R.string.add_address);
        // Each extra falls back to null or false when absent, so a bare intent gives a non-event
        // list whose add button opens AddressEditActivity.
        mAddressId = getIntent().getStringExtra("com.xiaomi.shop.extra_address_id");
        fromCheckout = getIntent().getBooleanExtra("com.xiaomi.shop.extra_address_id_from_checkout", false);
        isEvent = getIntent().getBooleanExtra("com.xiaomi.shop.extra_address_is_event", false);
        allowAddAddress = getIntent().getBooleanExtra("com.xiaomi.shop.extra_address_tv_allowadd", false);
        headerLeftBtn.setOnClickListener(this);
        headerRightBtn.setOnClickListener(this);
        mLoadingView = (EmptyLoadingView) findViewById(R.id.loading);
        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new AddressListAdapter(this, mAddressId);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
        getLoaderManager().initLoader(LOADER_ADDRESS_LIST, null, this);
        // Paired with the null registration in onDestroy.
        AddressEditActivity.setAddressChangedListener(this);
        mMode = MODE_USE;// 默认显示使用地址
    }
    
    @Override
    protected void onDestroy() {
        AddressEditActivity.setAddressChangedListener(null);
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        if (v == headerLeftBtn) {
            onBackPressed();
        } else {
            if (v == headerRightBtn) {
                // Not event and add allowed opens AddressTvActivity; not event and add not allowed
                // opens AddressEditActivity; in event mode the tap is ignored.
                if(!isEvent && allowAddAddress) {
                    AddressTvActivity.launch(this);
                } else if(!isEvent && !allowAddAddress) {
                    AddressEditActivity.launch(this);
                }
            }
        }
    }
    
    private static final int LOADER_ADDRESS_LIST = 1;
    private static final int LOADER_ADDRESS_DELETE = 1;
    
    /**
     * Callbacks for the delete request: onCreateLoader keeps the RequestLoader in
     * mDeteteAddressLoader, and onLoadFinished destroys the loader.
     */
    private LoaderCallbacks<RequestLoader.Result> deleteAddressTask = new LoaderCallbacks<RequestLoader.Result>() {
        @Override
        public Loader<RequestLoader.Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ADDRESS_DELETE) {
                mDeteteAddressLoader = new RequestLoader(AddressListActivity.this);
                return mDeteteAddressLoader;
            }
            return null;
        }
        
        @Override
        public void onLoadFinished(Loader<RequestLoader.Result> loader, RequestLoader.Result result) {
            getLoaderManager().destroyLoader(LOADER_ADDRESS_DELETE);
            if (result != null && Tags.isJSONResultOK(result.mData)) {
            }

        }
        
        @Override
        public void onLoaderReset(Loader<RequestLoader.Result> arg0) {
        }
    };

    /**
     * initLoader runs first so that mDeteteAddressLoader is set before the request carrying
     * address_id is loaded.
     */
    private void deleteAddress(String id) {
        getLoaderManager().initLoader(LOADER_ADDRESS_DELETE, null, deleteAddressTask);
        Request request = new Request(HostManager.getDelAddressInfo());
        request.addParam("address_id", id);
        mDeteteAddressLoader.load(LOADER_ADDRESS_DELETE, request);
    }
    
    @Override
    public Loader<AddressInfoLoader.Result> onCreateLoader(int id, Bundle args) {
        // The loader reports progress through mLoadingView; setFromCheckout is called only when
        // the flag is true.
        if (id == LOADER_ADDRESS_LIST) {
            mLoader = new AddressInfoLoader(this, isEvent);
            mLoader.setProgressNotifiable(mLoadingView);
            if (fromCheckout) {
                // 如果是从购物车来的
                mLoader.setFromCheckout(fromCheckout);
            }
            return mLoader;
        }
        return null;
    }
    
    @Override
    public void onLoadFinished(Loader<AddressInfoLoader.Result> loader, AddressInfoLoader.Result result) {
        mAdapter.updateData(result.mAddressInfos);
        // Stays true only if the list is null or every entry allows adding more; for example,
        // three addresses where the second has allowAddMore false hide the button, and the event
        // check below can still hide it.
        boolean hasAddresses = true;
        if (result.mAddressInfos != null) {
            for (AddressInfo item : result.mAddressInfos) {
                if (!item.allowAddMore) {
                    hasAddresses = false;
                    break;
                }
            }
        }
        headerRightBtn.setVisibility(hasAddresses ? View.VISIBLE : View.GONE);
        if (isEvent && !allowAddAddress) {
            headerRightBtn.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onLoaderReset(Loader<AddressInfoLoader.Result> loader) {
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 101, 102 and 201 carry the new address id in the returned intent's action; a
        // non-empty one becomes this screen's result and the list closes, while an empty one
        // leaves it open.
        if (resultCode == RESULT_OK && (requestCode == 101 || requestCode == 102)) {
            String action = data.getAction();
            if (!TextUtils.isEmpty(action)) {
                Intent intent = new Intent();
                intent.putExtra("com.xiaomi.shop.extra_address_id", action);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        if (resultCode == RESULT_OK && requestCode == 201) {
            String action = data.getAction();
            if (!TextUtils.isEmpty(action)) {
                Intent intent = new Intent();
                intent.putExtra("com.xiaomi.shop.extra_address_id", action);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
    
    @Override
    public void onChanged() {
        // When no list loader exists yet, restartLoader is asked to create one before reload runs.
        if (mLoader == null) {
            getLoaderManager().restartLoader(LOADER_ADDRESS_LIST, null, this);
        }
        mLoader.reload();
    }
}
