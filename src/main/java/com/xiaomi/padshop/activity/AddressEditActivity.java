/*
 * Shows a dialog-style form for creating, editing or deleting a shipping address. onCreate fills
 * the form from an optional "editAddress" extra and starts a region loader. When the regions
 * arrive, three chained wheels are built: picking a province rebuilds the city wheel, and picking
 * a city rebuilds the district wheel. The header's right button checks every field and, if all
 * pass, builds submitAddress and runs AddressEditLoader through editAddressTask; setParams copies
 * the form into that loader with option 0, 1 or 2. On success the activity sets RESULT_OK and
 * finishes, and after edits it also notifies a static listener.
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.xiaomi.shop.loader.RegionLoader;
import com.xiaomi.shop.model.AddressInfo;
import com.xiaomi.shop.model.RegionInfo;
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
 * Region loading uses the activity's own LoaderCallbacks. The address request uses the separate
 * editAddressTask object, because one class cannot implement LoaderCallbacks twice with different
 * type arguments.
 */
public class AddressEditActivity extends BaseDialogActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<RegionLoader.Result> {

    /**
     * Passed to startActivityForResult so the caller can tell a create result from an edit result.
     */
    public static final int REQUEST_CODE_ADD_ADDRESS = 101;
    public static final int REQUEST_CODE_EDIT_ADDRESS = 102;

    /**
     * Create mode: without a login it sends the user to login instead. Otherwise it starts with no
     * extras, which leaves editAddress null.
     */
    public static void launch(BaseActivity activity) {
        if (!LoginManager.getInstance().hasLogin()) {
            activity.gotoLogin();
        } else {
            Intent i = new Intent(activity, AddressEditActivity.class);
            activity.startActivityForResult(i, REQUEST_CODE_ADD_ADDRESS);
        }
    }

    /**
     * Edit mode: the address travels as a parcelable extra and canDelete decides whether the
     * delete button appears. onCreate reads both under these exact keys.
     */
    public static void launch(BaseActivity activity, AddressInfo editAddress, boolean canDelete) {
        if (!LoginManager.getInstance().hasLogin()) {
            activity.gotoLogin();
        } else {
            Intent i = new Intent(activity, AddressEditActivity.class);
            i.putExtra("editAddress", editAddress);
            i.putExtra("canDelete", canDelete);
            activity.startActivityForResult(i, REQUEST_CODE_EDIT_ADDRESS);
        }
    }

    /**
     * Passed to both the region loader and the address loader as their progress display.
     */
    protected EmptyLoadingView loading;

    /**
     * Each container wraps one input so that touching anywhere in it focuses that input.
     */
    protected View nameInputContainer, streetInputContainer, postInputContainer, cellphoneInputContainer;
    protected EditText nameInput, streetInput, postInput, cellphoneInput;
    /**
     * Validation messages: onClick makes them visible when a check fails, and the container touch
     * listeners hide them again.
     */
    protected TextView nameInputTips, streetInputTips, postInputTips, cellphoneInputTips;
    protected View regionDisplayView;
    /**
     * The toggle's selected state doubles as the open/closed flag of the wheel panel, and
     * isInitingRegionChooseView reads it.
     */
    protected View regionChooseToogle;
    protected View regionChooseView;
    protected LinearLayout regionChooseContainer;// 地址选择区域时，该控件添加wheel控件
    protected TextView province, city, district;
    // regionChooseView显示时，这些wheel有效
    protected WheelView provinceWheel, cityWheel, districtWheel;
    /**
     * Each listener is bound to one wheel. The province and city callbacks call the next level's
     * forceCallback to cascade the change.
     */
    protected RegionWheelListener districtListener, cityListener, provinceListener;

    /**
     * Non-null only from onCreateLoader until onLoadFinished of the address request. onClick uses
     * it to choose between initLoader and restartLoader.
     */
    protected AddressEditLoader loader;
    /**
     * Built from the checked form in onClick and read by setParams.
     */
    protected AddressInfo submitAddress;
    /**
     * Null in create mode. It decides the header title, the loader option and which result intent
     * is sent.
     */
    protected AddressInfo editAddress;
    /**
     * Set when the delete is confirmed and cleared again inside setParams, so a delete request is
     * sent only once.
     */
    protected boolean isDeleting;// 是否删除模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_edit_activity);

        nameInputContainer = findViewById(R.id.nameInput_container);
        streetInputContainer = findViewById(R.id.streetInput_container);
        postInputContainer = findViewById(R.id.postInput_container);
        cellphoneInputContainer = findViewById(R.id.cellphoneInput_container);

        nameInput = (EditText) findViewById(R.id.nameInput);
        province = (TextView) findViewById(R.id.province);
        city = (TextView) findViewById(R.id.city);
        district = (TextView) findViewById(R.id.district);
        streetInput = (EditText) findViewById(R.id.streetInput);
        postInput = (EditText) findViewById(R.id.postInput);
        cellphoneInput = (EditText) findViewById(R.id.cellphoneInput);

        nameInputTips = (TextView) findViewById(R.id.nameInput_tips);
        streetInputTips = (TextView) findViewById(R.id.streetInput_tips);
        postInputTips = (TextView) findViewById(R.id.postInput_tips);
        cellphoneInputTips = (TextView) findViewById(R.id.cellphoneInput_tips);

        // Returns false so the touch still reaches the view. The listener does not check the
        // action, so it runs for every event of the gesture.
        nameInputContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                nameInput.setSelection(nameInput.length());
                nameInput.requestFocus();
                nameInputTips.setVisibility(View.GONE);
                Utils.SoftInput.show(AddressEditActivity.this, nameInput);
                return false;
            }
        });
        streetInputContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                streetInput.setSelection(streetInput.length());
                streetInput.requestFocus();
                streetInputTips.setVisibility(View.GONE);
                Utils.SoftInput.show(AddressEditActivity.this, streetInput);
                return false;
            }
        });
        postInputContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                postInput.setSelection(postInput.length());
                postInput.requestFocus();
                postInputTips.setVisibility(View.GONE);
                Utils.SoftInput.show(AddressEditActivity.this, postInput);
                return false;
            }
        });
        cellphoneInputContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cellphoneInput.setSelection(cellphoneInput.length());
                cellphoneInput.requestFocus();
                cellphoneInputTips.setVisibility(View.GONE);
                Utils.SoftInput.show(AddressEditActivity.this, cellphoneInput);
                return false;
            }
        });

        // In edit mode the text fields are pre-filled and the address id is kept in mAddressEditId
        // for the result intent.
        Intent it = getIntent();
        if (it.hasExtra("editAddress")) {
            editAddress = it.getParcelableExtra("editAddress");
            nameInput.setText(editAddress.getConsignee());
            streetInput.setText(editAddress.getAddress());
            cellphoneInput.setText(editAddress.getTel());
            postInput.setText(editAddress.getZipCode());
            mAddressEditId = editAddress.getAddressId();
        }

        regionDisplayView = findViewById(R.id.regionDisplayView);
        regionDisplayView.setOnClickListener(this);
        regionChooseToogle = findViewById(R.id.regionChooseToogle);
        regionChooseToogle.setOnClickListener(this);
        regionChooseView = findViewById(R.id.regionChooseView);
        // The panel starts hidden and the toggle unselected, so isInitingRegionChooseView is true
        // in edit mode until the panel is opened.
        regionChooseView.setVisibility(View.GONE);
        regionChooseContainer = (LinearLayout) findViewById(R.id.regionChooseContainer);

        // The title depends on the mode: editAddress null means create, otherwise edit.
        setDialogHeader(R.string.back, editAddress == null ? R.string.create_address : R.string.edit_address,
                R.string.completed);
        headerLeftBtn.setOnClickListener(this);
        headerRightBtn.setOnClickListener(this);

        // Without canDelete, delete stays null, so the v == delete branch in onClick never matches
        // a clicked view.
        if (it.getBooleanExtra("canDelete", false)) {
            delete = (TextView) findViewById(R.id.headerRightSecondBtn);
            delete.setVisibility(View.VISIBLE);
            delete.setText(R.string.delete_address);
            delete.setOnClickListener(this);
        }
        loading = (EmptyLoadingView) findViewById(R.id.loading);
        // The wheels and their adapters exist only after this loader delivers. A submit before
        // then fails the province check, because mProvinceAdapter is still null.
        getLoaderManager().initLoader(LOADER_REGION, null, this);
    }

    /**
     * @Purpose 地址选择对话框，使用滚动条
     */
    private void initRegionChooseView() {

        // Zero width with weight 1 makes the three wheels share the container width equally. The
        // same params object is used for all three.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;// 平分当前LINEARLAYOUT总宽度

        provinceWheel = new WheelView(this);
        provinceWheel.setVisibleItems(5);
        regionChooseContainer.addView(provinceWheel, lp);

        cityWheel = new WheelView(this);
        cityWheel.setVisibleItems(5);
        regionChooseContainer.addView(cityWheel, lp);

        districtWheel = new WheelView(this);
        districtWheel.setVisibleItems(5);
        regionChooseContainer.addView(districtWheel, lp);

        // 省adapter
        mProvinceAdapter = new ProvinceAdapter(this, provinceWheel, pList);
        provinceWheel.setViewAdapter(mProvinceAdapter);
        if(isInitingRegionChooseView()){
            provinceWheel.setCurrentItem(mProvinceAdapter.getIndex(editAddress.getProvince()));
        }else{
            provinceWheel.setCurrentItem(0);
        }

        // 市区街道wheel滑动切换事件
        districtListener = new RegionWheelListener(districtWheel, new Runnable() {

            @Override
            public void run() {
                RegionInfo.District info = mDistrictAdapter.getData(districtWheel
                        .getCurrentItem());
                if (info != null) {
                    district.setText(info.districtName);
                }
            }
        });

        // 市wheel滑动切换事件
        cityListener = new RegionWheelListener(cityWheel, new Runnable() {

            @Override
            public void run() {
                RegionInfo.City info = mCityAdapter.getData(cityWheel.getCurrentItem());
                if (info != null) {
                    city.setText(info.cityName);
                    dList = info.districtList;
                    mDistrictAdapter = new DistrictAdapter(AddressEditActivity.this,
                            districtWheel, dList);
                    districtWheel.setViewAdapter(mDistrictAdapter);
                    if(isInitingRegionChooseView()){
                        districtWheel.setCurrentItem(mDistrictAdapter.getIndex(editAddress.getDistrict()));
                    }else{
                        districtWheel.setCurrentItem(0);
                    }
                    districtListener.forceCallback();
                }
            }
        });

        // 省wheel滑动切换事件
        provinceListener = new RegionWheelListener(provinceWheel,
                new Runnable() {

                    @Override
                    public void run() {
                        RegionInfo.Province info = mProvinceAdapter.getData(provinceWheel
                                .getCurrentItem());
                        if (info != null) {
                            province.setText(info.provinceName);
                            cList = info.cityList;
                            mCityAdapter = new CityAdapter(AddressEditActivity.this, cityWheel,
                                    cList);
                            cityWheel.setViewAdapter(mCityAdapter);
                            if(isInitingRegionChooseView()){
                                cityWheel.setCurrentItem(mCityAdapter.getIndex(editAddress.getCity()));
                            }else{
                                cityWheel.setCurrentItem(0);
                            }
                            cityListener.forceCallback();
                        }
                    }
                });
        // This one call runs the cascade province → city → district synchronously. For example,
        // with the stored province at index 3 it labels that province, builds its city wheel,
        // selects the stored city by name and then does the same for districts. The listeners are
        // attached only after this.
        provinceListener.forceCallback();

        districtWheel.addChangingListener(districtListener);
        districtWheel.addScrollingListener(districtListener);

        cityWheel.addChangingListener(cityListener);
        cityWheel.addScrollingListener(cityListener);

        provinceWheel.addChangingListener(provinceListener);
        provinceWheel.addScrollingListener(provinceListener);
    }

    /**
     * True only while editing with the panel closed. Once the user opens the panel, changing a
     * parent wheel resets the child wheels to index 0 instead of looking up the stored names.
     */
    private boolean isInitingRegionChooseView(){
        return  !regionChooseToogle.isSelected()&&editAddress!= null;
    }

    /**
     * Assigned only when canDelete is set.
     */
    protected TextView delete;

    /**
     * Handles five kinds of click: back, submit, panel toggle, delete, and the delete dialog's
     * confirm button.
     */
    @Override
    public void onClick(View v) {
        if (v == headerLeftBtn) {
            onBackPressed();
        } else if (v == headerRightBtn) {

            // isError collects failures so that every bad text field is marked in one pass. A
            // failed region check instead shows a toast and returns at once, before the street,
            // zip and phone checks run.
            boolean isError = false;
            Utils.SoftInput.hide(AddressEditActivity.this, v.getWindowToken());

            String consignee = nameInput.getText().toString().trim();
            // An empty name gets a red hint and focus. A one-character name fails the
            // length-under-2 check and shows the tip instead.
            if (TextUtils.isEmpty(consignee)) {
                nameInput.setHint(R.string.tips_address_consignee);
                nameInput.setHintTextColor(getResources().getColor(R.color.red));// 错误必须红色提示
                nameInput.requestFocus();
                isError = true;
            } else if (consignee.length() < 2) {
                nameInputTips.setVisibility(View.VISIBLE);
                isError = true;
            }

            // 省
            RegionInfo.Province mProvince = mProvinceAdapter == null ? null
                    : mProvinceAdapter.getData(provinceWheel.getCurrentItem());
            int provinceId = -1;
            // An id of 0 or less counts as no selection, just like a null entry.
            if (mProvince != null && mProvince.provinceId > 0) {
                provinceId = mProvince.provinceId;
            } else {
                ToastUtil.show(R.string.tips_address_province);
                return;
            }

            // 市
            RegionInfo.City mCity = mCityAdapter.getData(cityWheel.getCurrentItem());
            int cityId = -1;
            if (mCity != null && mCity.cityId > 0) {
                cityId = mCity.cityId;
            } else {
                ToastUtil.show(R.string.tips_address_city);
                return;
            }

            // 区
            RegionInfo.District mDistrict = mDistrictAdapter.getData(districtWheel.getCurrentItem());
            int districtId = -1;
            if (mDistrict != null && mDistrict.districtId > 0) {
                districtId = mDistrict.districtId;
            } else {
                ToastUtil.show(R.string.tips_address_district);
                return;
            }

            // The street must have at least 5 characters after trimming. For example, "Road" has 4
            // and shows the tip.
            String address = streetInput.getText().toString().trim();
            if (TextUtils.isEmpty(address)) {
                streetInput.setHint(R.string.tips_address_location);
                streetInput.setHintTextColor(getResources().getColor(R.color.red));// 错误必须红色提示
                streetInput.requestFocus();
                isError = true;
            } else if (address.length() < 5) {
                streetInputTips.setVisibility(View.VISIBLE);
                isError = true;
            }

            // This is a separate if, not an else-if, so an empty zip gets both the red hint and
            // the tip, because its length 0 is not 6. "10008" has 5 characters and shows only the
            // tip.
            String zipcode = postInput.getText().toString().trim();
            if (TextUtils.isEmpty(zipcode)) {
                postInput.setHint(R.string.tips_address_zipcode);
                postInput.setHintTextColor(getResources().getColor(R.color.red));// 错误必须红色提示
                postInput.requestFocus();
                isError = true;
            }
            if (zipcode.length() != 6) {
                postInputTips.setVisibility(View.VISIBLE);
                isError = true;
            }

            // Only the length is checked: exactly 11 characters. A 10-digit number shows the tip.
            String tel = cellphoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(tel)) {
                cellphoneInput.setHint(R.string.tips_address_tel);
                cellphoneInput.setHintTextColor(getResources().getColor(R.color.red));// 错误必须红色提示
                cellphoneInput.requestFocus();
                isError = true;
            } else if (tel.length() != 11) {
                cellphoneInputTips.setVisibility(View.VISIBLE);
                isError = true;
            }

            // In create mode the address id is empty. Only the ids, the text fields and the final
            // flag come from the form; the remaining fields are empty strings or 0.
            if (!isError) {
                submitAddress = new AddressInfo(editAddress == null ? "" : editAddress.getAddressId(),
                        consignee, address, zipcode, tel, "",
                        0, "", provinceId, "", cityId,
                        "", districtId, true);

                // On the initLoader path, onCreateLoader calls setParams itself. loader is
                // non-null only while an earlier request has not finished, and in that case the
                // current parameters are pushed onto it first.
                if (loader == null) {
                    getLoaderManager().initLoader(LOADER_ADDRESS_EDIT, null, editAddressTask);
                } else {
                    setParams();
                    getLoaderManager().restartLoader(LOADER_ADDRESS_EDIT, null, editAddressTask);
                }
            }
        } else if (v == regionChooseToogle || v == regionDisplayView) {
            Utils.SoftInput.hide(AddressEditActivity.this, nameInput.getWindowToken());
            if (!regionChooseToogle.isSelected()) {// 控制地址选择界面出现
                regionChooseToogle.animate().rotation(180);
                regionChooseToogle.setSelected(true);
                regionChooseView.setVisibility(View.VISIBLE);
            } else {
                regionChooseToogle.animate().rotation(0);
                regionChooseToogle.setSelected(false);
                regionChooseView.setVisibility(View.GONE);
            }
        } else if (v == delete) {
            // 删除
            if (mDeleteDialog == null) {
                // The dialog is built once and reused. Its confirm button reports back to this
                // activity, where the R.id.positive branch handles it.
                mDeleteDialog = new BaseAlertDialog(this);
                mDeleteDialog.setMessage(R.string.address_list_del_ask);
                mDeleteDialog.setPositiveButton(R.string.confirm, this);
                mDeleteDialog.setNegativeButton(R.string.cancel, null);
            }
            mDeleteDialog.show();
        } else if (v.getId() == R.id.positive) {// 删除地址对话框提示确认
            // With isDeleting set, setParams picks option 2 and sends only the address id.
            isDeleting = true;
            if (loader == null) {
                getLoaderManager().initLoader(LOADER_ADDRESS_EDIT, null, editAddressTask);
            } else {
                setParams();
                getLoaderManager().restartLoader(LOADER_ADDRESS_EDIT, null, editAddressTask);
            }
        }
    }

    /**
     * Delete sends only addressId and leaves the loader's other fields as they were. Ids become
     * strings by concatenation: a cityId of 110 becomes "110". Because isDeleting is cleared here,
     * a later submit counts as an edit again.
     */
    protected void setParams() {
        // 0: 新建, 1: 编辑, 2: 删除
        loader.setOption(editAddress == null ? 0
                : isDeleting ? 2 : 1);
        if (isDeleting) {
            isDeleting = false;
            loader.addressId = editAddress.getAddressId();
        } else {
            loader.addressId = submitAddress.getAddressId();
            loader.address = submitAddress.getAddress();
            loader.cityId = "" + submitAddress.getCityId();
            loader.consignee = submitAddress.getConsignee();
            loader.districtId = "" + submitAddress.getDistrictId();
            loader.provinceId = "" + submitAddress.getProvinceId();
            loader.tel = submitAddress.getTel();
            loader.zipcode = submitAddress.getZipCode();
        }
    }

    /**
     * Must differ from LOADER_REGION (1), because both loaders share the activity's LoaderManager.
     */
    protected static final int LOADER_ADDRESS_EDIT = 0;

    private LoaderManager.LoaderCallbacks<AddressEditLoader.Result> editAddressTask = new LoaderManager.LoaderCallbacks<AddressEditLoader.Result>() {

        @Override
        public Loader<AddressEditLoader.Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ADDRESS_EDIT) {
                // A new loader is made each time. setParams runs before it is returned, so the
                // request carries the current form state.
                loader = new AddressEditLoader(AddressEditActivity.this, false);
                loader.setProgressNotifiable(loading);
                setParams();
                return loader;
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<AddressEditLoader.Result> arg0,
                                   AddressEditLoader.Result result) {
            // The loader is destroyed and the field cleared, so the next submit starts fresh
            // through initLoader.
            getLoaderManager().destroyLoader(LOADER_ADDRESS_EDIT);
            loader = null;
            // After an error the toast shows and the form stays open for another try. A result
            // that is neither an error nor isSuc does nothing.
            if (result.isError()) {
                ToastUtil.show(result.getErrorDesc());
            } else if (result.isSuc) {
                if (editAddress == null) {// 新建地址
                    // Intent's single String constructor sets the action, so the new address id
                    // travels as the intent's action string.
                    setResult(RESULT_OK, new Intent(result.addressId));
                } else { // 编辑地址
                    setResult(RESULT_OK, new Intent(mAddressEditId));
                    // Delete also ends up here, because it only runs with editAddress set, so the
                    // listener fires after a successful edit or delete.
                    if (mAddressChangeListener != null) {// 监听地址修改事件
                        mAddressChangeListener.onChanged();
                    }
                }
                finish();
            }
        }

        // Nothing to release, since onLoadFinished already cleared the loader field.
        @Override
        public void onLoaderReset(Loader<AddressEditLoader.Result> arg0) {

        }
    };

    /**
     * Callback for code outside this activity that needs to know an existing address was changed.
     */
    public interface OnAddressChangedListener {
        public void onChanged();
    }

    /**
     * Static, so it outlives any single activity instance until it is replaced through
     * setAddressChangedListener.
     */
    public static OnAddressChangedListener mAddressChangeListener;
    /**
     * Replaced by the wheel callbacks each time a parent selection changes. onClick reads them to
     * get the chosen regions.
     */
    private ProvinceAdapter mProvinceAdapter = null;
    private CityAdapter mCityAdapter = null;
    private DistrictAdapter mDistrictAdapter = null;
    /**
     * The edited address's id, returned as the result action after a successful edit.
     */
    private String mAddressEditId;

    private BaseAlertDialog mDeleteDialog;

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public static void setAddressChangedListener(OnAddressChangedListener listener) {
        mAddressChangeListener = listener;
    }

    // *************************以下为地区信息**************************
    private static final int LOADER_REGION = 1; // 地区

    /**
     * Only assigned here; onLoadFinished gets its result through the callback parameters.
     */
    private RegionLoader mLoader;

    /**
     * Province list from the region result. cList and dList below are swapped out by the province
     * and city callbacks.
     */
    private ArrayList<RegionInfo.Province> pList;

    private ArrayList<RegionInfo.City> cList;

    private ArrayList<RegionInfo.District> dList;

    /**
     * Returns null for any id other than LOADER_REGION.
     */
    @Override
    public Loader<RegionLoader.Result> onCreateLoader(int id, Bundle args) {
        if (LOADER_REGION == id) {
            mLoader = new RegionLoader(this);
            mLoader.setProgressNotifiable(loading);
            return mLoader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<RegionLoader.Result> loader,
                               RegionLoader.Result result) {
        // A null result or null region info is ignored: the loader stays alive and no wheels are
        // built.
        if (result == null || result.mRegionInfo == null)
            return;

        // 只请求一次
        getLoaderManager().destroyLoader(LOADER_REGION);

        // Destroying the loader first stops further deliveries. That matters because
        // initRegionChooseView appends three new wheels every time it runs.
        pList = result.mRegionInfo.provinceList;
        initRegionChooseView();
    }

    /**
     * The loader keeps no views or cursors that need releasing.
     */
    @Override
    public void onLoaderReset(Loader<RegionLoader.Result> loader) {

    }

    // 省适配器
    public class ProvinceAdapter implements WheelViewAdapter {
        /**
         * mContext inflates the rows, and mWheelView supplies the current item used to style the
         * centre row.
         */
        private Context mContext;
        private WheelView mWheelView;
        private ArrayList<RegionInfo.Province> mData;

        public ProvinceAdapter(Context context, WheelView wheelView,
                               ArrayList<RegionInfo.Province> data) {
            mContext = context;
            mWheelView = wheelView;
            mData = data;
        }

        @Override
        public int getItemsCount() {
            // The number of rows comes straight from the list handed to the constructor.
            return mData.size();
        }

        /**
         * Returns null for an out-of-range position, for example index 0 on an empty list. Callers
         * treat null as nothing chosen.
         */
        public RegionInfo.Province getData(int position) {
            if (position >= 0 && position < mData.size()) {
                return mData.get(position);
            }
            return null;
        }

        /**
         * Returns the first exact name match, or 0 when there is none. That includes a null name,
         * since equals then returns false.
         */
        public int getIndex(String name) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).provinceName.equals(name)) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * A passed-in row is reused as is, and only newly inflated rows get their height set. The
         * current item is bold, larger and black. For example, with the current item at 4, rows 3
         * and 5 use grey9 and all others use text_address_wheel. Text size unit 0 is pixels, so
         * the dimension values are applied without further scaling.
         */
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = (TextView) LayoutInflater.from(mContext).inflate(
                        R.layout.wheel_textview, null);
                tv.setHeight((int) ShopApp.getContext().getResources()
                        .getDimension(R.dimen.address_wheel_item_height));
            }
            tv.setText(getData(index).provinceName);

            int center = mWheelView.getCurrentItem();
            if (index == center) {
                tv.getPaint().setFakeBoldText(true);
                tv.setTextSize(
                        0,
                        ShopApp.getContext().getResources()
                                .getDimension(R.dimen.text_level1));
                tv.setTextColor(ShopApp.getContext().getResources()
                        .getColor(R.color.text_black));
            } else {
                tv.getPaint().setFakeBoldText(false);
                tv.setTextSize(
                        0,
                        ShopApp.getContext().getResources()
                                .getDimension(R.dimen.text_address_wheel));
                int dist = Math.abs(index - center);
                if (dist == 1) {
                    tv.setTextColor(ShopApp.getContext().getResources()
                            .getColor(R.color.grey9));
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

        /**
         * Observers are ignored. New data is shown by setting a fresh adapter or re-setting this
         * one, not by notifying.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }
    }

    // 市适配器
    public class CityAdapter implements WheelViewAdapter {
        /**
         * Same roles as in ProvinceAdapter, for the city wheel.
         */
        private Context mContext;
        private WheelView mWheelView;
        private ArrayList<RegionInfo.City> mData;

        public CityAdapter(Context context, WheelView wheelView,
                           ArrayList<RegionInfo.City> data) {
            mContext = context;
            mWheelView = wheelView;
            mData = data;

        }

        @Override
        public int getItemsCount() {
            return mData.size();
        }

        public RegionInfo.City getData(int position) {
            if (position >= 0 && position < mData.size()) {
                return mData.get(position);
            }
            return null;
        }

        /**
         * Looks up by cityName, with the same fallback to the first entry when nothing matches.
         */
        public int getIndex(String name) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).cityName.equals(name)) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Same centre and neighbour styling as the province wheel, showing cityName.
         */
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = (TextView) LayoutInflater.from(mContext).inflate(
                        R.layout.wheel_textview, null);
                tv.setHeight((int) ShopApp.getContext().getResources()
                        .getDimension(R.dimen.address_wheel_item_height));
            }
            tv.setText(getData(index).cityName);

            int center = mWheelView.getCurrentItem();
            if (index == center) {
                tv.getPaint().setFakeBoldText(true);
                tv.setTextSize(0, ShopApp.getContext().getResources()
                        .getDimension(R.dimen.text_level1));
                tv.setTextColor(ShopApp.getContext().getResources()
                        .getColor(R.color.text_black));
            } else {
                tv.getPaint().setFakeBoldText(false);

                tv.setTextSize(0, ShopApp.getContext().getResources()
                        .getDimension(R.dimen.text_address_wheel));
                int dist = Math.abs(index - center);
                if (dist == 1) {
                    tv.setTextColor(ShopApp.getContext().getResources()
                            .getColor(R.color.grey9));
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

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }
    }

    // 区适配器
    public class DistrictAdapter implements WheelViewAdapter {
        /**
         * Same roles as in ProvinceAdapter, for the district wheel.
         */
        private Context mContext;
        private WheelView mWheelView;
        private ArrayList<RegionInfo.District> mData;

        public DistrictAdapter(Context context, WheelView wheelView,
                               ArrayList<RegionInfo.District> data) {
            mContext = context;
            mWheelView = wheelView;
            mData = data;

        }

        @Override
        public int getItemsCount() {
            return mData.size();
        }

        public RegionInfo.District getData(int position) {
            if (position >= 0 && position < mData.size()) {
                return mData.get(position);
            }
            return null;
        }

        /**
         * Looks up by districtName, falling back to 0 when no name matches.
         */
        public int getIndex(String name) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).districtName.equals(name)) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Same centre and neighbour styling as the other wheels, showing districtName.
         */
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = (TextView) LayoutInflater.from(mContext).inflate(
                        R.layout.wheel_textview, null);
                tv.setHeight((int) ShopApp.getContext().getResources()
                        .getDimension(R.dimen.address_wheel_item_height));
            }
            tv.setText(getData(index).districtName);

            int center = mWheelView.getCurrentItem();
            if (index == center) {
                tv.getPaint().setFakeBoldText(true);
                tv.setTextSize(
                        0,
                        ShopApp.getContext().getResources()
                                .getDimension(R.dimen.text_level1));
                tv.setTextColor(ShopApp.getContext().getResources()
                        .getColor(R.color.text_black));
            } else {
                tv.getPaint().setFakeBoldText(false);

                tv.setTextSize(
                        0,
                        ShopApp.getContext().getResources()
                                .getDimension(R.dimen.text_address_wheel));
                int dist = Math.abs(index - center);
                if (dist == 1) {
                    tv.setTextColor(ShopApp.getContext().getResources()
                            .getColor(R.color.grey9));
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

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }
    }

    /**
     * Ties one wheel to one callback. While the wheel is being dragged, changes only restyle the
     * rows, and the callback runs once when scrolling ends. A change made without scrolling runs
     * the callback immediately.
     */
    private static class RegionWheelListener implements OnWheelChangedListener,
            OnWheelScrollListener {

        /**
         * One of the runnables from initRegionChooseView, such as rebuilding the child wheel.
         */
        private Runnable mCallBack;

        private WheelView mWheelView;

        /**
         * Set between the start and end of scrolling so onChanged can skip the callback mid-drag.
         */
        private boolean mIsScrolling;

        private RegionWheelListener(WheelView wheelView, Runnable callBack) {
            mWheelView = wheelView;
            mCallBack = callBack;
        }

        /**
         * Runs the callback whatever the scroll state is. Parent callbacks call it to push a
         * selection down to the next level.
         */
        public void forceCallback() {
            if (mCallBack != null)
                mCallBack.run();
        }

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Re-assigning the wheel's own adapter makes it ask getItem for rows again, so the
            // styling follows the new current item.
            mWheelView.setViewAdapter(mWheelView.getViewAdapter());

            // Skipping the callback during a drag avoids rebuilding the child adapters for every
            // row passed. onScrollingFinished runs it once at the end.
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
            // The flag is cleared before the callback so that changes it causes are handled
            // normally.
            mIsScrolling = false;
            forceCallback();
        }
    }

}
