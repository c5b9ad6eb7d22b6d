/*
 * Lets a logged-in user create, edit or delete a delivery address through a dialog-style form. The
 * form has name, street, postal code and phone fields and a four-level region picker. On create it
 * fills the text fields from any address passed in, then starts a loader for the region tree. When
 * that tree arrives, four wheels are built and chained so that moving one wheel refills every
 * wheel below it from the chosen item's child list. Submit checks every field, builds an address
 * and runs a second loader whose request fields setParams copies in; a successful result sets
 * RESULT_OK and finishes the activity.
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.loader.AddressEditLoader;
import com.xiaomi.shop.loader.TVRegionLoader;
import com.xiaomi.shop.model.AddressInfo;
import com.xiaomi.shop.model.TVRegionInfo;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.widget.BaseAlertDialog;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.widget.wheel.OnWheelChangedListener;
import com.xiaomi.shop.widget.wheel.OnWheelScrollListener;
import com.xiaomi.shop.widget.wheel.WheelView;
import com.xiaomi.shop.widget.wheel.adapters.WheelViewAdapter;
import com.xiaomi.shop.xmsf.account.LoginManager;

import java.util.ArrayList;

/**
 * Receives clicks from the header buttons, the region toggle, the delete button and the delete
 * dialog's confirm button. It also receives the region loader's callbacks, while the address
 * save/delete loader reports to the separate editAddressTask.
 */
public class AddressTvActivity extends BaseDialogActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<TVRegionLoader.Result> {
    /**
     * Request code for a new address, so the caller can tell this result apart from an edit.
     */
    public static final int REQUEST_CODE_ADD_TV_ADDRESS = 201;
    /**
     * Request code for editing an existing address.
     */
    public static final int REQUEST_CODE_EDIT_TV_ADDRESS = 202;
    /**
     * Loader id for the add/modify/delete request, kept distinct from the region loader's id so
     * both can live in the same LoaderManager.
     */
    private static final int LOADER_ADDRESS_EDIT = 1;
    private static final int LOADER_TV_REGION = 0;
    /**
     * Region loader, held only so its progress can drive the loading view.
     */
    private TVRegionLoader mLoader;
    /**
     * Static, so it is shared by every instance of this activity. onLoadFinished calls it only
     * after a successful save of an existing address, not after a create.
     */
    public static OnTvAddressChangedListener mAddressChangeListener;

    /**
     * Province list from the region tree. The province wheel's adapter reads this list, and each
     * province carries its own city list.
     */
    private ArrayList<TVRegionInfo.Province> pList;
    /**
     * City list of the currently selected province, replaced each time the province callback runs.
     */
    private ArrayList<TVRegionInfo.City> cList;
    /**
     * District list of the current city, replaced by the city callback.
     */
    private ArrayList<TVRegionInfo.District> dList;
    /**
     * Area list of the current district, replaced by the district callback.
     */
    private ArrayList<TVRegionInfo.Area> aList;

    /**
     * Null when adding a new address. When editing, it preselects the wheels during the first
     * build and supplies the address id for modify and delete.
     */
    protected AddressInfo editAddress;
    /**
     * Built in onClick only after every field passes validation. setParams reads it for add and
     * modify requests, so it must be set before that loader starts.
     */
    protected AddressInfo submitAddress;
    protected View nameInputContainer;
    protected View streetInputContainer;
    protected View postInputContainer;
    protected View cellphoneInputContainer;
    protected TextView nameInputTips;
    protected TextView streetInputTips;
    protected TextView postInputTips;
    protected TextView cellphoneInputTips;
    protected EditText nameInput;
    protected TextView province;
    protected TextView city;
    protected TextView district;
    protected TextView area;
    protected EditText streetInput;
    protected EditText postInput;
    protected EditText cellphoneInput;
    protected View regionDisplayView;
    protected View regionChooseToogle;
    protected View regionChooseView;
    protected LinearLayout regionChooseContainer;
    protected TextView delete;
    protected WheelView provinceWheel;
    protected WheelView cityWheel;
    protected WheelView districtWheel;
    protected WheelView areaWheel;
    private BaseAlertDialog mDeleteDialog;
    /**
     * One-shot flag set by the delete confirmation and cleared inside setParams. Only the request
     * it was set for is sent as a delete.
     */
    protected boolean isDeleting;
    /**
     * Non-null while a save/delete request exists. onClick uses it to choose between initLoader
     * and restartLoader, and onLoadFinished clears it.
     */
    protected AddressEditLoader mEditLoader;
    protected EmptyLoadingView loading;

    protected RegionWheelListener provinceListener;
    protected RegionWheelListener cityListener;
    protected RegionWheelListener districtListener;
    protected RegionWheelListener areaListener;

    /**
     * The four adapters stay null until the region data has loaded. onClick tests the province
     * adapter for null to tell that the wheels do not exist yet.
     */
    private ProvinceAdapter mProvinceAdapter = null;
    private CityAdapter mCityAdapter = null;
    private DistrictAdapter mDistrictAdapter = null;
    private AreaAdapter mAreaAdapter = null;

    /**
     * Adding needs a login: without one the caller is sent to log in and this screen is not
     * opened.
     */
    public static void launch(BaseActivity activity) {
        if (!LoginManager.getInstance().hasLogin()) {
            activity.gotoLogin();
        } else {
            activity.startActivityForResult(new Intent(activity, AddressTvActivity.class),
                    REQUEST_CODE_ADD_TV_ADDRESS);
        }
    }

    /**
     * Opens the form in edit mode with the address under the "editTvAddress" extra. canDelete
     * decides whether the header shows a delete button.
     */
    public static void launch(BaseActivity activity, AddressInfo editAddress, boolean canDelete) {
        if (!LoginManager.getInstance().hasLogin()) {
            activity.gotoLogin();
        } else {
            Intent intent = new Intent(activity, AddressTvActivity.class);
            intent.putExtra("editTvAddress", editAddress);
            intent.putExtra("canDelete", canDelete);
            activity.startActivityForResult(intent,
                    REQUEST_CODE_EDIT_TV_ADDRESS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_tvedit_activity);

        nameInputContainer = findViewById(R.id.tv_nameInput_container);
        streetInputContainer = findViewById(R.id.tv_streetInput_container);
        postInputContainer = findViewById(R.id.tv_postInput_container);
        cellphoneInputContainer = findViewById(R.id.tv_cellphoneInput_container);
        nameInputTips = (TextView) findViewById(R.id.tv_nameInput_tips);
        streetInputTips = (TextView) findViewById(R.id.tv_streetInput_tips);
        postInputTips = (TextView) findViewById(R.id.tv_postInput_tips);
        cellphoneInputTips = (TextView) findViewById(R.id.tv_cellphoneInput_tips);
        nameInput = (EditText) findViewById(R.id.tv_nameInput);
        province = (TextView) findViewById(R.id.tv_province);
        city = (TextView) findViewById(R.id.tv_city);
        district = (TextView) findViewById(R.id.tv_district);
        area = (TextView) findViewById(R.id.tv_area);
        streetInput = (EditText) findViewById(R.id.tv_streetInput);
        postInput = (EditText) findViewById(R.id.tv_postInput);
        cellphoneInput = (EditText) findViewById(R.id.tv_cellphoneInput);

        // Tapping anywhere on the field's container moves the caret to the end, focuses the input,
        // hides its error tip and raises the keyboard. Returning false leaves the touch
        // unconsumed, so normal touch handling still runs. The same steps run for every touch
        // event the container receives, not just the first.
        nameInputContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                nameInput.setSelection(nameInput.length());
                nameInput.requestFocus();
                nameInputTips.setVisibility(View.GONE);
                Utils.SoftInput.show(AddressTvActivity.this, nameInput);
                return false;
            }
        });

        streetInputContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                streetInput.setSelection(streetInput.length());
                streetInput.requestFocus();
                streetInputTips.setVisibility(View.GONE);
                Utils.SoftInput.show(AddressTvActivity.this, streetInput);
                return false;
            }
        });

        postInputContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                postInput.setSelection(postInput.length());
                postInput.requestFocus();
                postInputTips.setVisibility(View.GONE);
                Utils.SoftInput.show(AddressTvActivity.this, postInput);
                return false;
            }
        });

        cellphoneInputContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cellphoneInput.setSelection(cellphoneInput.length());
                cellphoneInput.requestFocus();
                cellphoneInputTips.setVisibility(View.GONE);
                Utils.SoftInput.show(AddressTvActivity.this, cellphoneInput);
                return false;
            }
        });

        // In edit mode the text fields are filled at once. The region names can only be matched
        // after the region tree loads, so they are applied later in initRegionChooseView.
        Intent it = getIntent();
        if (it.hasExtra("editTvAddress")) {
            editAddress = (AddressInfo) it.getParcelableExtra("editTvAddress");
            nameInput.setText(editAddress.getConsignee());
            streetInput.setText(editAddress.getAddress());
            cellphoneInput.setText(editAddress.getTel());
            postInput.setText(editAddress.getZipCode());
        }

        // The title reads "create" or "edit" depending on whether an address was passed in.
        setDialogHeader(R.string.back, editAddress == null ? R.string.create_address
                : R.string.edit_address, R.string.completed);

        headerLeftBtn.setOnClickListener(this);
        headerRightBtn.setOnClickListener(this);

        // The delete button stays hidden and its field stays null unless the caller allowed
        // deleting. An unset delete field never equals a clicked view in onClick.
        if (it.getBooleanExtra("canDelete", false)) {
            delete = (TextView) findViewById(R.id.headerRightSecondBtn);
            delete.setVisibility(View.VISIBLE);
            delete.setText(R.string.delete_address);
            delete.setOnClickListener(this);
        }
        regionDisplayView = findViewById(R.id.tv_regionDisplayView);
        regionDisplayView.setOnClickListener(this);
        regionChooseToogle = findViewById(R.id.tv_regionChooseToogle);
        regionChooseToogle.setOnClickListener(this);
        // The picker starts hidden. Its visibility, together with the toggle's selected state, is
        // what isInitingRegionChooseView reads.
        regionChooseView = findViewById(R.id.tv_regionChooseView);
        regionChooseView.setVisibility(View.GONE);

        regionChooseContainer = (LinearLayout) findViewById(R.id.tv_regionChooseContainer);

        loading = (EmptyLoadingView) findViewById(R.id.loading);

        // The region tree loads asynchronously. The wheels are built only in onLoadFinished, so
        // until then every adapter field is still null.
        getLoaderManager().initLoader(LOADER_TV_REGION, null, this);
    }

    /**
     * Builds the four wheels side by side and wires them into a chain: province sets city, city
     * sets district, district sets area. Each callback reads the selected item, writes its name
     * into the display text, swaps in a new adapter for the next wheel, picks that wheel's
     * starting index and then calls the next listener directly. The final call to
     * provinceListener.forceCallback runs this whole chain once to fill every wheel.
     */
    private void initRegionChooseView() {
        // Zero width with weight 1 gives each of the four wheels an equal share of the container's
        // width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;

        provinceWheel = new WheelView(this);
        provinceWheel.setVisibleItems(5);
        regionChooseContainer.addView(provinceWheel, lp);

        cityWheel = new WheelView(this);
        cityWheel.setVisibleItems(5);
        regionChooseContainer.addView(cityWheel, lp);

        districtWheel = new WheelView(this);
        districtWheel.setVisibleItems(5);
        regionChooseContainer.addView(districtWheel, lp);

        areaWheel = new WheelView(this);
        areaWheel.setVisibleItems(5);
        regionChooseContainer.addView(areaWheel, lp);

        mProvinceAdapter = new ProvinceAdapter(this, provinceWheel, pList);
        provinceWheel.setViewAdapter(mProvinceAdapter);

        // In edit mode with the picker still closed, each wheel starts on the item whose name
        // matches the edited address. For example, a province found at index 3 selects row 3, and
        // that province's city list then fills the city wheel. A name that is not found gives
        // index 0, the first row.
        if (isInitingRegionChooseView()) {
            provinceWheel.setCurrentItem(mProvinceAdapter.getIndex(editAddress.getProvince()));
        } else {
            provinceWheel.setCurrentItem(0);
        }

        // The area is the last level, so its callback only updates the displayed area name.
        areaListener = new RegionWheelListener(areaWheel, new Runnable() {

            @Override
            public void run() {
                TVRegionInfo.Area info = mAreaAdapter.getData(areaWheel.getCurrentItem());
                if (info != null) {
                    area.setText(info.AreaName);
                }
            }
        });

        // A district change rebuilds the area wheel from that district's areaList. In edit mode it
        // restores the saved area, otherwise it resets to the first area, and then it updates the
        // area text.
        districtListener = new RegionWheelListener(districtWheel, new Runnable() {

            @Override
            public void run() {
                TVRegionInfo.District info = mDistrictAdapter.getData(districtWheel.getCurrentItem());
                if (info != null) {
                    district.setText(info.districtName);
                    aList = info.areaList;
                    mAreaAdapter = new AreaAdapter(AddressTvActivity.this, areaWheel, aList);
                    areaWheel.setViewAdapter(mAreaAdapter);
                    if (isInitingRegionChooseView()) {
                        areaWheel.setCurrentItem(mAreaAdapter.getIndex(editAddress.getArea()));
                    } else {
                        areaWheel.setCurrentItem(0);
                    }
                    // Called directly because setting a new adapter and index does not by itself
                    // run the area callback while listeners are not yet attached.
                    areaListener.forceCallback();
                }
            }
        });

        // A city change rebuilds the district wheel from that city's districtList and then
        // cascades down to the area wheel.
        cityListener = new RegionWheelListener(cityWheel, new Runnable() {

            @Override
            public void run() {
                TVRegionInfo.City info = mCityAdapter.getData(cityWheel.getCurrentItem());
                if (info != null) {
                    city.setText(info.cityName);
                    dList = info.districtList;
                    mDistrictAdapter = new DistrictAdapter(AddressTvActivity.this, districtWheel,
                            dList);
                    districtWheel.setViewAdapter(mDistrictAdapter);
                    if (isInitingRegionChooseView()) {
                        districtWheel
                                .setCurrentItem(mDistrictAdapter.getIndex(editAddress.getDistrict()));
                    } else {
                        districtWheel.setCurrentItem(0);
                    }
                    districtListener.forceCallback();
                }
            }
        });

        // A province change rebuilds the city wheel from that province's cityList and then
        // cascades through district and area.
        provinceListener = new RegionWheelListener(provinceWheel, new Runnable() {

            @Override
            public void run() {
                TVRegionInfo.Province info = mProvinceAdapter
                        .getData(provinceWheel.getCurrentItem());
                if (info != null) {
                    province.setText(info.provinceName);
                    cList = info.cityList;
                    mCityAdapter = new CityAdapter(AddressTvActivity.this, cityWheel, cList);
                    cityWheel.setViewAdapter(mCityAdapter);
                    if (isInitingRegionChooseView()) {
                        cityWheel.setCurrentItem(mCityAdapter.getIndex(editAddress.getCity()));
                    } else {
                        cityWheel.setCurrentItem(0);
                    }
                    cityListener.forceCallback();
                }
            }
        });

        // Fills all four wheels and their display texts once. This runs before any listener is
        // attached, so the setCurrentItem calls inside the chain do not also fire onChanged.
        provinceListener.forceCallback();

        // The listeners are attached only after the first fill. From here on, a user's turn of any
        // wheel runs that level's callback and refills every level below it.
        districtWheel.addChangingListener(districtListener);
        districtWheel.addScrollingListener(districtListener);
        cityWheel.addChangingListener(cityListener);
        cityWheel.addScrollingListener(cityListener);
        provinceWheel.addChangingListener(provinceListener);
        provinceWheel.addScrollingListener(provinceListener);
        areaWheel.addChangingListener(areaListener);
        areaWheel.addScrollingListener(areaListener);

    }

    /**
     * True only while the picker is closed and an address is being edited. The first build
     * therefore restores the saved region, while any change made with the picker open resets each
     * lower wheel to its first row. If the region data arrives after the user has already opened
     * the picker, no saved region is restored.
     */
    private boolean isInitingRegionChooseView() {
        return !regionChooseToogle.isSelected() && editAddress != null;
    }

    /**
     * Adapts both wheel events to one callback. A change made by dragging is held back until the
     * scroll ends, so the lower wheels are rebuilt once per gesture rather than on every item
     * passed.
     */
    private static class RegionWheelListener implements OnWheelChangedListener,
            OnWheelScrollListener {
        private WheelView mWheelView;
        private boolean mIsScrolling;
        private Runnable mCallBack;

        private RegionWheelListener(WheelView wheelView, Runnable callBack) {
            mWheelView = wheelView;
            mCallBack = callBack;
        }

        /**
         * Runs the level's callback at once, whatever the scroll state. The chain uses this to
         * push a parent's new selection down to its child.
         */
        public void forceCallback() {
            if (mCallBack != null) {
                mCallBack.run();
            }
        }

        /**
         * Setting the same adapter again makes the wheel rebuild its item views, so getItem
         * restyles the newly centred row. Changes that happen during a drag only restyle, and the
         * callback waits for onScrollingFinished.
         */
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            mWheelView.setViewAdapter(mWheelView.getViewAdapter());
            if (!mIsScrolling) {
                forceCallback();
            }
        }

        @Override
        public void onScrollingStarted(WheelView wheel) {
            mIsScrolling = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // The flag is cleared before the callback, so later programmatic changes run the
            // callback immediately.
            mIsScrolling = false;
            forceCallback();
        }
    }

    /**
     * Callbacks for the add/modify/delete request, kept separate from the activity's own
     * region-loader callbacks because the result types differ.
     */
    private LoaderManager.LoaderCallbacks<AddressEditLoader.Result> editAddressTask = new LoaderManager.LoaderCallbacks<AddressEditLoader.Result>() {

        // setParams is called here, so the request fields must be ready before initLoader:
        // submitAddress must be built for a save, or isDeleting must be set for a delete. Any id
        // other than LOADER_ADDRESS_EDIT yields no loader.
        public Loader<AddressEditLoader.Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ADDRESS_EDIT) {
                mEditLoader = new AddressEditLoader(AddressTvActivity.this, true);
                mEditLoader.setProgressNotifiable(loading);
                setParams();
                return mEditLoader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<AddressEditLoader.Result> arg0,
                AddressEditLoader.Result result) {
            // The loader is not kept after its result. Destroying it here means the next
            // submit or delete starts a fresh request through initLoader.
            getLoaderManager().destroyLoader(LOADER_ADDRESS_EDIT);
            mEditLoader = null;
            // On error the message is shown and the screen stays open. A result that is neither an
            // error nor successful also leaves the screen open with no message.
            if (result.isError()) {
                ToastUtil.show(result.getErrorDesc());
            } else {
                if (result.isSuc) {
                    // For a new address the new id is carried as the result Intent's action
                    // string. An edit returns a plain RESULT_OK and notifies the static listener.
                    if (editAddress == null) {
                        setResult(RESULT_OK, new Intent(result.addressId));
                    } else {
                        setResult(RESULT_OK);
                        if(mAddressChangeListener != null){
                            mAddressChangeListener.onTvChanged();
                        }
                    }
                    finish();
                }
            }
        }

        public void onLoaderReset(Loader<AddressEditLoader.Result> arg0) {

        }

    };

    /**
     * Copies the request fields into the pending loader. A delete sends only the edited address's
     * id, while add and modify send every field of submitAddress. The numeric region ids become
     * decimal strings, so a city id of 36 is sent as "36". Clearing isDeleting here makes the next
     * request a save again.
     */
    protected void setParams() {
        // option: 0 = add, 1 = modify, 2 = delete
        mEditLoader.setOption(editAddress == null ? 0 : (isDeleting ? 2 : 1));
        if (isDeleting) {
            isDeleting = false;
            mEditLoader.addressId = editAddress.getAddressId();
        } else {
            mEditLoader.addressId = submitAddress.getAddressId();
            mEditLoader.address = submitAddress.getAddress();
            mEditLoader.cityId = "" + submitAddress.getCityId();
            mEditLoader.consignee = submitAddress.getConsignee();
            mEditLoader.districtId = "" + submitAddress.getDistrictId();
            mEditLoader.provinceId = "" + submitAddress.getProvinceId();
            mEditLoader.areaId = "" + submitAddress.getAreaId();
            mEditLoader.tel = submitAddress.getTel();
            mEditLoader.zipcode = submitAddress.getZipCode();

        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen without saving.
        if (v == headerLeftBtn) {
            onBackPressed();
        } else if (v == headerRightBtn) {
            // check if valid first
            boolean isError = false;
            // Every check below runs without returning early, so all failing fields are marked in
            // one pass. Among empty fields, the last one to call requestFocus ends up focused; for
            // example, with both name and phone empty, the phone field keeps focus. The limits are
            // a name of at least 2 characters, a street of at least 5, a postal code of exactly 6
            // and a phone of exactly 11.
            Utils.SoftInput.hide(AddressTvActivity.this, v.getWindowToken());
            String consignee = nameInput.getText().toString().trim();
            if (TextUtils.isEmpty(consignee)) {
                nameInput.setHint(R.string.tips_address_consignee);
                nameInput.setHintTextColor(getResources().getColor(R.color.red));
                nameInput.requestFocus();
                isError = true;
            } else if (consignee.length() < 2) {
                nameInputTips.setVisibility(View.VISIBLE);
                isError = true;
            }
            // Before the region data loads there is no adapter, so the province is treated as not
            // chosen and the province toast is shown.
            TVRegionInfo.Province province = mProvinceAdapter == null ? null : mProvinceAdapter
                    .getData(provinceWheel.getCurrentItem());
            int provinceId = 0, cityId = 0, districtId = 0, areaId = 0;
            String address = null, zipcode = null, tel = null;
            // Each level counts as chosen only when it exists and has a positive id. The first
            // missing level shows its own toast, and the street, postal code and phone checks then
            // do not run at all.
            if (province != null && province.provinceId > 0) {
                provinceId = province.provinceId;
                TVRegionInfo.City city = mCityAdapter.getData(cityWheel.getCurrentItem());
                if (city != null && city.cityId > 0) {
                    cityId = city.cityId;
                    TVRegionInfo.District district = mDistrictAdapter.getData(districtWheel
                            .getCurrentItem());
                    if (district != null && district.districtId > 0) {
                        districtId = district.districtId;
                        TVRegionInfo.Area area = mAreaAdapter.getData(areaWheel
                                .getCurrentItem());
                        if (area != null && area.AreaId > 0) {
                            areaId = area.AreaId;
                            address = streetInput.getText().toString().trim();
                            if (TextUtils.isEmpty(address)) {
                                streetInput.setHint(R.string.tips_address_location);
                                streetInput.setHintTextColor(getResources().getColor(R.color.red));
                                streetInput.requestFocus();
                                isError = true;
                            } else if (address.length() < 5) {
                                streetInputTips.setVisibility(View.VISIBLE);
                                isError = true;
                            }
                            zipcode = postInput.getText().toString().trim();
                            if (TextUtils.isEmpty(zipcode)) {
                                postInput.setHint(R.string.tips_address_zipcode);
                                postInput.setHintTextColor(getResources().getColor(R.color.red));
                                postInput.requestFocus();
                                isError = true;
                            }
                            // This check is not in an else branch, so an empty code gets both the
                            // red hint and the length tip.
                            if (zipcode.length() != 6) {
                                postInputTips.setVisibility(View.VISIBLE);
                                isError = true;
                            }
                            tel = cellphoneInput.getText().toString().trim();
                            if (TextUtils.isEmpty(tel)) {
                                cellphoneInput.setHint(R.string.tips_address_tel);
                                cellphoneInput.setHintTextColor(getResources().getColor(R.color.red));
                                cellphoneInput.requestFocus();
                                isError = true;
                            } else if (tel.length() != 11) {
                                cellphoneInputTips.setVisibility(View.VISIBLE);
                                isError = true;
                            }
                            // The saved address carries the edited address's id when editing and
                            // an empty id when adding. The area id is set separately after
                            // construction.
                            if (!isError) {
                                submitAddress = new AddressInfo(
                                        editAddress == null ? "" : editAddress.getAddressId(),
                                        consignee, address, zipcode, tel, "", 0, "", provinceId,
                                        "", cityId, "", districtId, true);
                                submitAddress.setAreaId(areaId);
                                // The first request creates the loader through onCreateLoader,
                                // which calls setParams itself. A request made while one is
                                // still pending restarts it.
                                if (mEditLoader == null) {
                                    getLoaderManager().initLoader(LOADER_ADDRESS_EDIT, null,
                                            editAddressTask);
                                } else {
                                    setParams();
                                    getLoaderManager().restartLoader(LOADER_ADDRESS_EDIT, null,
                                            editAddressTask);
                                }
                            }
                        } else {
                            ToastUtil.show(R.string.tips_address_area);
                        }
                    } else {
                        ToastUtil.show(R.string.tips_address_district);
                    }
                } else {
                    ToastUtil.show(R.string.tips_address_city);
                }
            } else {
                ToastUtil.show(R.string.tips_address_province);
            }
        } else if (v == regionChooseToogle || v == regionDisplayView) {
            Utils.SoftInput.hide(this, nameInput.getWindowToken());
            if (!regionChooseToogle.isSelected()) {
                regionChooseToogle.animate().rotation(180);
                regionChooseToogle.setSelected(true);
                regionChooseView.setVisibility(View.VISIBLE);
            } else {
                regionChooseToogle.animate().rotation(0);
                regionChooseToogle.setSelected(false);
                regionChooseView.setVisibility(View.GONE);
            }
        } else if (v == delete) {
            // The confirmation dialog is created on the first delete press and reused after that.
            // Its confirm button reports to this activity's onClick.
            if (mDeleteDialog == null) {
                mDeleteDialog = new BaseAlertDialog(this);
                mDeleteDialog.setMessage(R.string.address_list_del_ask);
                mDeleteDialog.setPositiveButton(R.string.confirm, this);
                mDeleteDialog.setNegativeButton(R.string.cancel, null);
            }
            mDeleteDialog.show();
        } else if (v.getId() == R.id.positive) {
            isDeleting = true;
            if (mEditLoader == null) {
                getLoaderManager().initLoader(LOADER_ADDRESS_EDIT, null, editAddressTask);
            } else {
                setParams();
                getLoaderManager().restartLoader(LOADER_ADDRESS_EDIT, null, editAddressTask);
            }
        }
    }

    /**
     * Any id other than LOADER_TV_REGION yields no loader.
     */
    @Override
    public Loader<TVRegionLoader.Result> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_TV_REGION) {
            mLoader = new TVRegionLoader(this);
            // The loading view shows progress while the region tree is fetched.
            mLoader.setProgressNotifiable(loading);
            return mLoader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<TVRegionLoader.Result> arg0, TVRegionLoader.Result data) {
        // The region loader is destroyed once usable data arrives, so the wheels are built only
        // once. A result without region info leaves the loader in place and builds nothing.
        if (data != null) {
            if (data.mTVRegionInfo != null) {
                getLoaderManager().destroyLoader(LOADER_TV_REGION);
                pList = data.mTVRegionInfo.provinceList;
                initRegionChooseView();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<TVRegionLoader.Result> arg0) {

    }

    /**
     * Supplies province names to the province wheel and styles rows by their distance from the
     * centred row. Observer registration does nothing, so the wheel never hears about data
     * changes; new data is shown by setting a new adapter instead.
     */
    public class ProvinceAdapter implements WheelViewAdapter {
        private Context mContext;
        private WheelView mWheelView;
        private ArrayList<TVRegionInfo.Province> mData;

        public ProvinceAdapter(Context context, WheelView wheelView,
                ArrayList<TVRegionInfo.Province> data) {
            mContext = context;
            mWheelView = wheelView;
            mData = data;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getItemsCount() {
            return mData.size();
        }

        /**
         * An index outside the list gives null instead of throwing. The callbacks and onClick rely
         * on this to treat an empty level as not chosen.
         */
        public TVRegionInfo.Province getData(int index) {
            return (index >= 0 && index < mData.size()) ? mData.get(index) : null;
        }

        /**
         * Returns the position of the first province with exactly this name, or 0 when none
         * matches, so a missing name falls back to the first row.
         */
        public int getIndex(String province) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).provinceName.equals(province)) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Reuses convertView when the wheel passes one in and inflates a new row otherwise. For
         * example, with row 4 centred, row 4 is bold at the larger size in black, rows 3 and 5 use
         * grey9 at the smaller size, and all other rows use the lighter wheel colour.
         */
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.wheel_textview, null);
                tv.setHeight((int) ShopApp.getContext().getResources()
                        .getDimension(R.dimen.address_wheel_item_height));
            }
            final TVRegionInfo.Province info = getData(index);
            tv.setText(info.provinceName);

            int center = mWheelView.getCurrentItem();
            if (index == center) {
                tv.getPaint().setFakeBoldText(true);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ShopApp.getContext().getResources()
                        .getDimension(R.dimen.text_level1));
                tv.setTextColor(ShopApp.getContext().getResources().getColor(R.color.text_black));
            } else {
                tv.getPaint().setFakeBoldText(false);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ShopApp.getContext().getResources()
                        .getDimension(R.dimen.text_address_wheel));
                if (Math.abs(index - center) == 1) {
                    tv.setTextColor(ShopApp.getContext().getResources().getColor(R.color.grey9));
                } else {
                    tv.setTextColor(ShopApp.getContext().getResources()
                            .getColor(R.color.text_address_wheel));
                }
            }
            return tv;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {

            return null;
        }
    }

    /**
     * Same behaviour as ProvinceAdapter, applied to the city list of the selected province.
     */
    public class CityAdapter implements WheelViewAdapter {
        private Context mContext;
        private WheelView mWheelView;
        private ArrayList<TVRegionInfo.City> mData;

        public CityAdapter(Context context, WheelView wheelView, ArrayList<TVRegionInfo.City> data) {
            mContext = context;
            mWheelView = wheelView;
            mData = data;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getItemsCount() {
            return mData.size();
        }

        public TVRegionInfo.City getData(int index) {
            return (index >= 0 && index < mData.size()) ? mData.get(index) : null;
        }

        /**
         * Matches the city by exact name and falls back to 0 when it is not found.
         */
        public int getIndex(String city) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).cityName.equals(city)) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Builds or reuses a city row and styles it by distance from the centred row, with the
         * same sizes and colours as the province wheel.
         */
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.wheel_textview, null);
                tv.setHeight((int) ShopApp.getContext().getResources()
                        .getDimension(R.dimen.address_wheel_item_height));
            }
            final TVRegionInfo.City info = getData(index);
            tv.setText(info.cityName);

            int center = mWheelView.getCurrentItem();
            if (index == center) {
                tv.getPaint().setFakeBoldText(true);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ShopApp.getContext().getResources()
                        .getDimension(R.dimen.text_level1));
                tv.setTextColor(ShopApp.getContext().getResources().getColor(R.color.text_black));
            } else {
                tv.getPaint().setFakeBoldText(false);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ShopApp.getContext().getResources()
                        .getDimension(R.dimen.text_address_wheel));
                if (Math.abs(index - center) == 1) {
                    tv.setTextColor(ShopApp.getContext().getResources().getColor(R.color.grey9));
                } else {
                    tv.setTextColor(ShopApp.getContext().getResources()
                            .getColor(R.color.text_address_wheel));
                }
            }
            return tv;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {

            return null;
        }
    }

    /**
     * Same behaviour as ProvinceAdapter, applied to the district list of the selected city.
     */
    public class DistrictAdapter implements WheelViewAdapter {
        private Context mContext;
        private WheelView mWheelView;
        private ArrayList<TVRegionInfo.District> mData;

        public DistrictAdapter(Context context, WheelView wheelView,
                ArrayList<TVRegionInfo.District> data) {
            mContext = context;
            mWheelView = wheelView;
            mData = data;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getItemsCount() {
            return mData.size();
        }

        public TVRegionInfo.District getData(int index) {
            return (index >= 0 && index < mData.size()) ? mData.get(index) : null;
        }

        /**
         * Matches the district by exact name and falls back to 0 when it is not found.
         */
        public int getIndex(String district) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).districtName.equals(district)) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Builds or reuses a district row, styled by distance from the centred row.
         */
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.wheel_textview, null);
                tv.setHeight((int) ShopApp.getContext().getResources()
                        .getDimension(R.dimen.address_wheel_item_height));
            }
            final TVRegionInfo.District info = getData(index);
            tv.setText(info.districtName);

            int center = mWheelView.getCurrentItem();
            if (index == center) {
                tv.getPaint().setFakeBoldText(true);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ShopApp.getContext().getResources()
                        .getDimension(R.dimen.text_level1));
                tv.setTextColor(ShopApp.getContext().getResources().getColor(R.color.text_black));
            } else {
                tv.getPaint().setFakeBoldText(false);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ShopApp.getContext().getResources()
                        .getDimension(R.dimen.text_address_wheel));
                if (Math.abs(index - center) == 1) {
                    tv.setTextColor(ShopApp.getContext().getResources().getColor(R.color.grey9));
                } else {
                    tv.setTextColor(ShopApp.getContext().getResources()
                            .getColor(R.color.text_address_wheel));
                }
            }
            return tv;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {

            return null;
        }
    }

    /**
     * Same behaviour as ProvinceAdapter, applied to the area list of the selected district.
     */
    public class AreaAdapter implements WheelViewAdapter {
        private Context mContext;
        private WheelView mWheelView;
        private ArrayList<TVRegionInfo.Area> mData;

        public AreaAdapter(Context context, WheelView wheelView, ArrayList<TVRegionInfo.Area> data) {
            mContext = context;
            mWheelView = wheelView;
            mData = data;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getItemsCount() {
            return mData.size();
        }

        public TVRegionInfo.Area getData(int index) {
            return (index >= 0 && index < mData.size()) ? mData.get(index) : null;
        }

        /**
         * Matches the area by exact name and falls back to 0 when it is not found.
         */
        public int getIndex(String area) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).AreaName.equals(area)) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Builds or reuses an area row, styled by distance from the centred row.
         */
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.wheel_textview, null);
                tv.setHeight((int) ShopApp.getContext().getResources()
                        .getDimension(R.dimen.address_wheel_item_height));
            }
            final TVRegionInfo.Area info = getData(index);
            tv.setText(info.AreaName);

            int center = mWheelView.getCurrentItem();
            if (index == center) {
                tv.getPaint().setFakeBoldText(true);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ShopApp.getContext().getResources()
                        .getDimension(R.dimen.text_level1));
                tv.setTextColor(ShopApp.getContext().getResources().getColor(R.color.text_black));
            } else {
                tv.getPaint().setFakeBoldText(false);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ShopApp.getContext().getResources()
                        .getDimension(R.dimen.text_address_wheel));
                if (Math.abs(index - center) == 1) {
                    tv.setTextColor(ShopApp.getContext().getResources().getColor(R.color.grey9));
                } else {
                    tv.setTextColor(ShopApp.getContext().getResources()
                            .getColor(R.color.text_address_wheel));
                }
            }
            return tv;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {

            return null;
        }
    }

    /**
     * Replaces the single static listener. It stays set after this activity finishes, until it is
     * replaced again.
     */
    public static void setTvAddressChangedListener(OnTvAddressChangedListener listener) {
        mAddressChangeListener = listener;
    }

    /**
     * Notified only when an existing address has been saved successfully, not on create or on a
     * failed request.
     */
    public static interface OnTvAddressChangedListener {
        public void onTvChanged();
    }
}
