/*
 * Runs a phone top-up screen. The user enters or picks an 11-digit number starting with 1, chooses
 * a face value from radio buttons built from a loaded list, and the code asks the server whether
 * that number and value can be bought and at what price. Edits to the number field are regrouped
 * for display, start a fresh price check once 11 characters are present, and close the history
 * panel. Pressing the button submits an order, records the number in a short history kept in
 * preferences, requests a payment key for the order, then hands order id, key and price to the
 * payment screen and finishes. Four loaders with distinct ids carry these requests; the check,
 * submit and payment loaders are destroyed when they finish, so each later initLoader builds a
 * fresh one and assigns its field again.
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager.LoaderCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.BaseResult;
import com.xiaomi.shop.loader.PrepaidRechargeLoader;
import com.xiaomi.shop.loader.RequestLoader;
import com.xiaomi.shop.model.PrepaidRechargeInfo;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.util.Utils.Preference;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.xmsf.account.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONException;

public class PrepaidRechargeActivity extends BaseNavBarActivity {
    /**
     * Loader ids, each paired with one callback object below; LoaderManager keys loaders by these
     * values, so they must stay distinct.
     */
    private static final int PREPAID_RECHARGE_LOADER = 0;
    private static final int RECHARGE_MOBILE_LOADER = 1;
    private static final int SUBMIT_LOADER = 2;
    private static final int SECURITY_PAY_LOADER = 3;
    private static final String HISTORY_TAG = "history";

    /**
     * Opens the screen only when the login manager reports a login; otherwise the caller's login
     * flow runs and nothing is started.
     */
    public static void launch(BaseActivity activity) {
        if (!LoginManager.getInstance().hasLogin()) {
            activity.gotoLogin();
        } else {
            Intent intent = new Intent(activity, PrepaidRechargeActivity.class);
            activity.startActivity(intent);
        }
    }

    private FrameLayout mParent;
    private EmptyLoadingView mLoading;
    private EditText mPhoneNumberView;
    private Pattern mNumberPattern;
    private Button mRechargeNowView;

    private View mClear;
    private EmptyLoadingView mLoadingView;

    private View mHistoryPanel;
    private BaseDataAdapter<Contact> mHistoryAdapter;
    private View mContainer;
    private TextView mCarrierName;

    /**
     * Number last filled in together with a carrier name by setNameAndNumber; while the typed
     * digits equal it, afterTextChanged leaves the carrier label alone, otherwise the label is
     * cleared.
     */
    private String mLastCarrierNumber;
    /**
     * Set while onTextChanged rewrites the field with the grouped number; that setText re-enters
     * the watcher, and this flag makes the nested call only place the cursor instead of formatting
     * again.
     */
    private boolean mIsSpecialTextChange;

    /**
     * Cursor position to restore after regrouping, or -1 to put the cursor at the end of the text.
     */
    private int mTextSelection;

    private ArrayList<PrepaidRechargeInfo> mPrepaidRechargeInfos;

    /**
     * Range text of the chosen face value, restored into the price view whenever a new check
     * starts, replacing any earlier sale price shown there.
     */
    private String mPriceRange = "";
    private TextView mPriceRangeView;
    private ProgressBar mSubmitProgressBar;

    /**
     * Face value of the checked radio button, sent as the pervalue parameter by both the check
     * request and the submit request.
     */
    private String mPreValue;
    /**
     * Together with mIsCanBuy, holds the last check's verdict and, when the server refuses, its
     * message, which the recharge button shows instead of submitting.
     */
    private String mDataDescription;
    private boolean mIsCanBuy;
    private RadioGroup mRadioGroup;

    private RequestLoader mSubmitLoader;
    private RequestLoader mRechargeLoader;
    private ArrayList<RadioButtonInfo> mButtons;

    private PrepaidRechargeLoader mPrepaidRechargeLoader;

    /**
     * Order id from the submit reply and sale price from the check reply; the payment step needs
     * both non-empty before opening the payment screen.
     */
    private String mOrderId;
    private String mPrice;

    private RequestLoader mSecurityPayLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root is sized to the screen height minus the nav bar height, both supplied by the
        // base activity.
        mParent = (FrameLayout) findViewById(R.id.prepaid_recharge);
        mParent.getLayoutParams().height = screenHeight - getNavBarHeight();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Accepts exactly 11 digits with a leading 1: 13800138000 matches, while the 10-digit
        // 1380013800 and 23800138000 do not.
        mNumberPattern = Pattern.compile("^(1)\\d{10}$");
        mLoading = (EmptyLoadingView) findViewById(R.id.loading);
        mLoading.setMinimumWidth(screenWidth);
        mLoading.setMinimumHeight(screenHeight);

        mContainer = findViewById(R.id.prepaid_recharge_container);

        mCarrierName = (TextView) findViewById(R.id.operator);
        mPhoneNumberView = (EditText) findViewById(R.id.phone_number);
        mRadioGroup = (RadioGroup) findViewById(R.id.choose_price_radiogroup);
        mRechargeNowView = (Button) findViewById(R.id.recharge_now);
        mPriceRangeView = (TextView) findViewById(R.id.price_range);
        mLoadingView = (EmptyLoadingView) findViewById(R.id.loadingview);
        mSubmitProgressBar =  (ProgressBar) findViewById(R.id.submit_progress);

        mRechargeNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces from the display grouping are removed so the pattern sees digits only.
                String phone = getInputNumber();

                if (mNumberPattern.matcher(phone).matches()) {
                    // A refused check that came with a server message shows that message; in every
                    // other case the order is submitted.
                    if (!mIsCanBuy && !TextUtils.isEmpty(mDataDescription)) {
                        ToastUtil.show(mDataDescription);
                    } else {
                        // Because mSubmitCallback destroys this loader when it finishes, each
                        // press creates a fresh one here, and onCreateLoader assigns mSubmitLoader
                        // before the request is loaded.
                        getLoaderManager().initLoader(SUBMIT_LOADER, null, mSubmitCallback);
                        if (mSubmitLoader != null) {
                            mSubmitProgressBar.setVisibility(View.VISIBLE);
                            Request request = new Request(HostManager.getRechargeMoblieDo());
                            request.addParam("type", "1");
                            request.addParam("recharge_name", phone);
                            request.addParam("pervalue", mPreValue);
                            mSubmitLoader.load(SUBMIT_LOADER, request);
                        }
                    }
                } else {
                    ToastUtil.show(R.string.phone_error_prompt);
                }
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                // "preValue,minValue,maxValue"
                String[] value = ((String) rb.getTag()).split(",");
                mPriceRange = getString(R.string.price_range, value[1], value[2]);
                mPriceRangeView.setText(mPriceRange);

                mPreValue = value[0];

                // A new face value invalidates any earlier price, so a new check runs for the
                // current number.
                initMobilePreLoader();
            }
        });

        mPhoneNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nested call caused by the setText below: only the cursor moves, to the saved
                // position or to the end of the text.
                if (mIsSpecialTextChange) {
                    mPhoneNumberView.setSelection(mTextSelection != -1 ? mTextSelection : s.toString().length());
                } else {
                    mIsSpecialTextChange = true;
                    final String ps = s.toString();
                    final String ds = asDisplayNumber(ps);

                    // Trace: with "138" shown, typing 1 gives ps "1381", start 3 and count 1;
                    // position 4 equals the length and becomes -1, the field is rewritten as "138
                    // 1", and the nested call puts the cursor at its end, 5.
                    mTextSelection = start + count;
                    if (mTextSelection == ps.length()) {
                        mTextSelection = -1;
                    }

                    // This setText re-enters onTextChanged with the flag set; the flag is cleared
                    // only after the check request and panel hiding have run.
                    mPhoneNumberView.setText(ds);
                    initMobilePreLoader();
                    setHistoryPanelVisible(false);
                    mIsSpecialTextChange = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field has text.
                if (s.toString().isEmpty()) {
                    if (mClear.getVisibility() != View.GONE) {
                        mClear.setVisibility(View.GONE);
                    }
                } else {
                    if (mClear.getVisibility() != View.VISIBLE) {
                        mClear.setVisibility(View.VISIBLE);
                    }
                }

                String number = getInputNumber();
                // A number that no longer matches the one picked with a carrier name drops the
                // stale name.
                if (!TextUtils.equals(number, mLastCarrierNumber)) {
                    mCarrierName.setText("");
                }

                // A complete 11-character number closes the history panel.
                if (number.length() == 11) {
                    setHistoryPanelVisible(false);
                }
            }
        });

        mPhoneNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field opens the history panel, which also rebuilds its rows.
                setHistoryPanelVisible(true);
            }
        });

        mPhoneNumberView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or Next hides the keyboard and the panel and reports the action consumed;
                // other actions return false so default handling runs.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    setHistoryPanelVisible(false);
                    handled = true;
                }
                return handled;
            }
        });

        mClear = findViewById(R.id.clear);
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both values also resets mLastCarrierNumber to null.
                setNameAndNumber("", "");
            }
        });
        mClear.setVisibility(View.GONE);

        mHistoryPanel = findViewById(R.id.history_panel);
        // The panel consumes every touch by returning true, so taps do not reach views beneath it;
        // a press lower than the number field's bottom edge closes it.
        mHistoryPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    float y = event.getY();
                    if (y > mPhoneNumberView.getBottom()) {
                        setHistoryPanelVisible(false);
                    }
                }
                return true;
            }
        });

        ListView historyList = (ListView) mHistoryPanel.findViewById(R.id.list);
        // Rows are Contact objects; a row with an empty number acts as a header, such as the
        // clipboard title, and shows none of its fields.
        mHistoryAdapter = new BaseDataAdapter<Contact>(this) {

            @Override
            public View newView(Context context, Contact data, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(R.layout.recharge_history_list_item, null);
            }

            @Override
            public void bindView(View view, int position, Contact data) {
                // The Contact is stored on the row so bindBackground and the item click can read
                // it back.
                view.setTag(data);

                TextView number = (TextView) view.findViewById(R.id.number);
                TextView name = (TextView) view.findViewById(R.id.name);
                View remove = (View) view.findViewById(R.id.remove);
                if (TextUtils.isEmpty(data.number)) {
                    number.setVisibility(View.GONE);
                    name.setVisibility(View.GONE);
                    remove.setVisibility(View.GONE);
                } else {
                    number.setVisibility(View.VISIBLE);
                    name.setVisibility(View.VISIBLE);

                    number.setText(asDisplayNumber(data.number));
                    name.setText(data.name);
                    // Only rows read from stored history get a remove button; the clipboard rows
                    // keep an empty tag.
                    if (TextUtils.equals(HISTORY_TAG, data.tag)) {
                        remove.setVisibility(View.VISIBLE);
                        remove.setTag(data);
                        remove.setOnClickListener(mRemoveHistoryClickLisnter);
                    } else {
                        remove.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            protected void bindBackground(View view, int position) {
                // After the base background is applied, header rows are given wrap-content height.
                super.bindBackground(view, position);
                Contact data = (Contact) view.getTag();
                if (data != null && TextUtils.isEmpty(data.number)) {
                    view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
            }

        };
        historyList.setAdapter(mHistoryAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact data = (Contact) view.getTag();
                // Header rows have an empty number and ignore clicks; other rows fill the field
                // and the carrier label.
                if (!TextUtils.isEmpty(data.number)) {
                    setNameAndNumber(data.name, data.number);
                }
            }
        });

        LinearLayout notice = (LinearLayout) findViewById(R.id.notice);
        notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrepaidRechargeActivity.this, RechargeNoticeActivity.class));
            }
        });

        mButtons = new ArrayList<RadioButtonInfo>();

        // The face value list is loaded once at creation; its callback builds the radio buttons.
        if (mPrepaidRechargeLoader == null) {
            getLoaderManager().initLoader(PREPAID_RECHARGE_LOADER, null, mPrepaidRechargeCallback);
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.prepaid_recharge_activity;
    }

    private LoaderCallbacks<BaseResult> mPrepaidRechargeCallback = new LoaderCallbacks<BaseResult>() {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // Builds the list loader only for its own id, without database use, and reports
            // progress through the loading view.
            if (id == PREPAID_RECHARGE_LOADER) {
                mPrepaidRechargeLoader = new PrepaidRechargeLoader(PrepaidRechargeActivity.this);
                mPrepaidRechargeLoader.setNeedDatabase(false);
            }
            mPrepaidRechargeLoader.setProgressNotifiable(mLoadingView);
            return mPrepaidRechargeLoader;
        }

        @Override
        public void onLoadFinished(Loader loader, BaseResult result) {
            mPrepaidRechargeInfos = ((PrepaidRechargeLoader.Result) result).mPrepaidRechargeInfos;

            // Missing data leaves the container hidden; a non-empty mButtons means the buttons
            // were already built, so a repeated delivery adds none.
            if (mPrepaidRechargeInfos == null || mButtons.size() != 0) {
                return;
            }

            mContainer.setVisibility(View.VISIBLE);

            // One RadioButtonInfo per loaded entry, copying its name, face value and price bounds.
            for (int i = 0; i < mPrepaidRechargeInfos.size(); i++) {
                RadioButtonInfo button = new RadioButtonInfo();
                button.mTitle = mPrepaidRechargeInfos.get(i).getName();
                button.mPreVaule = mPrepaidRechargeInfos.get(i).getPrevalue();
                button.mMaxValue = mPrepaidRechargeInfos.get(i).getMaxPrice();
                button.mMinValue = mPrepaidRechargeInfos.get(i).getMinPrice();
                mButtons.add(button);
            }

            // The entry whose face value is "100" starts checked; with no such entry no button is
            // checked and mPreValue stays null.
            addRadioButtons(mRadioGroup, mButtons, "100");
        }

        @Override
        public void onLoaderReset(Loader arg0) {
        }
    };

    private LoaderCallbacks<RequestLoader.Result> mRechargeMobileCallback = new LoaderCallbacks<RequestLoader.Result>() {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // A new loader is built each time, because onLoadFinished destroys the previous one.
            mRechargeLoader = new RequestLoader(PrepaidRechargeActivity.this);
            return mRechargeLoader;
        }

        @Override
        public void onLoadFinished(Loader loader, RequestLoader.Result result) {
            mSubmitProgressBar.setVisibility(View.GONE);
            // Destroying the loader right away lets the next initMobilePreLoader create a new one,
            // so every number or value change sends its own check.
            getLoaderManager().destroyLoader(RECHARGE_MOBILE_LOADER);

            if (result != null) {
                // A null or non-OK reply returns early and leaves the recharge button disabled, as
                // initMobilePreLoader left it.
                if (!Tags.isJSONResultOK(result.mData)) {
                    return;
                }
            } else {
                return;
            }

            try {
                // The data object's "boolean" field decides: true stores the sale price, shows any
                // recharge_info text as the carrier label and enables the button; false keeps the
                // message for the button's toast.
                mIsCanBuy = result.mData.getJSONObject("data").getBoolean("boolean");
                if (mIsCanBuy) {
                    mPrice = result.mData.getJSONObject("data").getString("sellprice");

                    String info = result.mData.getJSONObject("data").optString("recharge_info");
                    if (!TextUtils.isEmpty(info)) {
                        mCarrierName.setVisibility(View.VISIBLE);
                        mCarrierName.setText(info);
                    }
                    mPriceRangeView.setText(getString(R.string.price_sale, mPrice));
                    mRechargeNowView.setEnabled(true);
                } else {
                    mDataDescription = result.mData.getJSONObject("data").getString("message");
                }
            } catch (JSONException e) {
                // A missing field is only logged, and values assigned before it stay set.
                e.printStackTrace();
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    };

    private LoaderCallbacks<RequestLoader.Result> mSubmitCallback = new LoaderCallbacks<RequestLoader.Result>() {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            mSubmitLoader = new RequestLoader(PrepaidRechargeActivity.this);
            return mSubmitLoader;
        }

        @Override
        public void onLoadFinished(Loader loader, RequestLoader.Result result) {
            // Destroyed first so a later press builds a new submit loader.
            getLoaderManager().destroyLoader(SUBMIT_LOADER);

            // Reset so a failed or malformed reply leads to the error toast below instead of
            // reusing an older order id.
            mOrderId = null;
            if (result != null && Tags.isJSONResultOK(result.mData)) {
                try {
                    mOrderId = result.mData.getJSONObject("data").optString("order_id");
                } catch (JSONException e) {
                }
            }

            // With an order id, the number is saved to history and a payment key is requested for
            // the order; the progress bar stays visible until that reply arrives.
            if (!TextUtils.isEmpty(mOrderId)) {
                addHistory();
                getLoaderManager().initLoader(SECURITY_PAY_LOADER, null, mSecurityPayCallback);
                if (mSecurityPayLoader != null) {
                    Request request = new Request(HostManager.getRechargeSecurityPay());
                    request.addParam("bank", "alipaysecurity_v11");
                    request.addParam("order_id", mOrderId);
                    mSecurityPayLoader.load(SECURITY_PAY_LOADER, request);
                }
            } else {
                mSubmitProgressBar.setVisibility(View.GONE);
                ToastUtil.show(R.string.data_error);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    private LoaderCallbacks<RequestLoader.Result> mSecurityPayCallback = new LoaderCallbacks<RequestLoader.Result>() {

        @Override
        public Loader<RequestLoader.Result> onCreateLoader(int i, Bundle bundle) {
            mSecurityPayLoader = new RequestLoader(PrepaidRechargeActivity.this);
            return mSecurityPayLoader;
        }

        @Override
        public void onLoadFinished(Loader<RequestLoader.Result> loader, RequestLoader.Result result) {
            mSubmitProgressBar.setVisibility(View.GONE);
            getLoaderManager().destroyLoader(SECURITY_PAY_LOADER);
            String mSecurity;
            try {
                if (result != null && result.mData != null) {
                    // The reply's top-level "data" string is taken as the security key passed to
                    // the payment screen.
                    mSecurity = result.mData.getString("data");
                } else {
                    return;
                }
                // The fee is parsed from the sale price text stored by the check, and this screen
                // finishes once the payment screen is started.
                if (!TextUtils.isEmpty(mOrderId) && !TextUtils.isEmpty(mPrice)) {
                    Intent intent = new Intent(PrepaidRechargeActivity.this, PaymentActivity.class);
                    intent.setAction("com.xiaomi.shop.action_direct");
                    intent.putExtra("com.xiaomi.shop.extra_payment_order_id", mOrderId);
                    intent.putExtra("com.xiaomi.shop.extra_payment_security_key", mSecurity);
                    intent.putExtra("com.xiaomi.shop.extra_payment_fee", Double.valueOf(mPrice));
                    intent.putExtra("com.xiaomi.ship.extra_payment_url", HostManager.getRechargeAlipay());
                    startActivity(intent);
                    PrepaidRechargeActivity.this.finish();
                } else {
                    ToastUtil.show(R.string.order_error_prompt);
                }
            } catch (JSONException e) {
                // A reply without a "data" string shows the data error toast.
                ToastUtil.show(R.string.data_error);
            }
        }

        @Override
        public void onLoaderReset(Loader<RequestLoader.Result> loader) {

        }
    };


    private View.OnClickListener mRemoveHistoryClickLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Contact was attached to the button in bindView; the entry is removed from
            // preferences and the rows are rebuilt.
            Contact data = (Contact) v.getTag();
            if (data != null && !TextUtils.isEmpty(data.number)) {
                removeFromHistory(data.number, data.name);
                updateHistoryPanel();
            }
        }
    };


    /**
     * The name is set before the number because setText(number) triggers the watcher, and
     * afterTextChanged then finds the number equal to mLastCarrierNumber and keeps the name;
     * mLastCarrierNumber is set only when both values are non-empty.
     */
    public void setNameAndNumber(String name, String number) {
        name = name.trim();
        // Spaces and a +86 prefix are removed, so "+86 138 0013 8000" becomes "13800138000".
        number = number.toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
        if (!name.isEmpty() && !number.isEmpty()) {
            mLastCarrierNumber = number;
        } else {
            mLastCarrierNumber = null;
        }

        mCarrierName.setText(name);
        mPhoneNumberView.setText(number);
    }


    private String getInputNumber() {
        return mPhoneNumberView.getText().toString().trim().replaceAll(" ", "");
    }

    private String getCarrierName() {
        return mCarrierName.getText().toString().trim().replaceAll(" ", "");
    }

    // Formats a number as "XXX XXXX XXXX"
    private String asDisplayNumber(String number) {
        // Trace for "13800138000": len 11, r1 "8000", r2 "0013", r3 "138", joined as "138 0013
        // 8000"; "13800" gives "138 00"; three or fewer digits come back unchanged.
        number = number.trim().replaceAll(" ", "").replaceAll("\\+86", "");
        String r1 = "";
        String r2 = "";
        String r3 = number;
        int len = number.length();
        if (len > 7) {
            r1 = number.substring(7);
        }
        if (len > 3) {
            if (len > 7) {
                r2 = number.substring(3, 7);
            } else {
                r2 = number.substring(3);
            }
        }
        if (len > 3) {
            r3 = number.substring(0, 3);
        }
        if (!r1.isEmpty()) {
            r2 += " ";
        }
        if (!r2.isEmpty()) {
            r3 += " ";
        }

        return r3 + r2 + r1;
    }

    /**
     * Returns true only when the visibility actually changes; showing the panel also rebuilds its
     * rows from clipboard and history.
     */
    public boolean setHistoryPanelVisible(boolean visible) {
        if (mHistoryPanel != null) {
            if (visible) {
                if (mHistoryPanel.getVisibility() != View.VISIBLE) {
                    mHistoryPanel.setVisibility(View.VISIBLE);
                    updateHistoryPanel();
                    return true;
                }
            } else {
                if (mHistoryPanel.getVisibility() != View.GONE) {
                    mHistoryPanel.setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return false;
    }

    private void initMobilePreLoader() {
        // Disables the button, restores the range text and hides the carrier label until a new
        // check replies; the check is sent only for exactly 11 characters, without the pattern
        // test used on submit.
        mRechargeNowView.setEnabled(false);
        mPriceRangeView.setText(mPriceRange);
        mCarrierName.setVisibility(View.GONE);

        String phone = getInputNumber();
        if (phone.length() == 11) {
            getLoaderManager().initLoader(RECHARGE_MOBILE_LOADER, null, mRechargeMobileCallback);
            if (mRechargeLoader != null) {
                mSubmitProgressBar.setVisibility(View.VISIBLE);
                Request request = new Request(HostManager.getRechargeMobliePre());
                request.addParam("type", "1");
                request.addParam("recharge_name", phone);
                request.addParam("pervalue", mPreValue);
                mRechargeLoader.load(RECHARGE_MOBILE_LOADER, request);
            }
        }
    }

    /**
     * Rows are built fresh on each call: a clipboard header and number row when the clipboard
     * text, stripped of spaces and +86, matches the number pattern, then one row per stored
     * history number.
     */
    private void updateHistoryPanel() {
        ArrayList<Contact> data = new ArrayList<Contact>();

        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        CharSequence cs = cm.getText();
        String clip = "";
        if (cs == null) {
            clip = "";
        } else {
            clip = cs.toString().trim().replaceAll(" ", "").replaceAll("\\+86", "");
        }
        if (!TextUtils.isEmpty(clip) && mNumberPattern.matcher(clip).matches()) {
            Contact title = new Contact();
            title.name = getString(R.string.clipboard);
            data.add(title);

            Contact c = new Contact();
            c.number = clip;
            data.add(c);
        }

        String history = Preference.getStringPref(ShopApp.getContext(), "pref_key_recharge_history", "");
        String history1 = Preference.getStringPref(ShopApp.getContext(), "pref_key_recharge_history_carrier", "");
        if (!TextUtils.isEmpty(history)) {
            String[] ns = history.split(",");
            // Carrier names pair with numbers by index; when the carrier list is shorter, the
            // lookup throws and the row's name stays empty.
            String[] nc = history1.split(",");
            for (int i = 0; i < ns.length; i++) {
                Contact c = new Contact();
                c.tag = HISTORY_TAG;
                c.number = ns[i];
                try {
                    c.name = nc[i];
                } catch (Exception e) {
                }
                data.add(c);
            }
        }

        mHistoryAdapter.updateData(data);
    }

    /**
     * Stores the current number first, then up to two earlier numbers not contained in it, with
     * carrier names kept at matching positions; history "A,B,C" plus new number D gives "D,A,B".
     */
    private void addHistory() {
        String history = Preference.getStringPref(this, "pref_key_recharge_history", "");
        String history1 = Preference.getStringPref(this, "pref_key_recharge_history_carrier", "");
        String toSave = "";
        String toSave1 = "";
        if(!TextUtils.isEmpty(history)){
            String[] ns = history.split(",");
            String[] nc = history1.split(",");

            toSave = getInputNumber();
            toSave1 = getCarrierName();

            int count = 1;
            int max = 3;

            for (int i = 0; i < ns.length; i++) {
                // Old entries whose text appears inside the new number are skipped, so the same
                // number is not stored twice.
                if (!toSave.contains(ns[i])) {
                    toSave += "," + ns[i];
                    // empty carrier names can leave nc shorter than ns
                    toSave1 += "," + (i < nc.length ? nc[i] : "");
                    count += 1;
                    // count starts at 1 for the new number, so at most max, 3, numbers are kept.
                    if (count >= max) {
                        break;
                    }
                }
            }
        } else {
            toSave = getInputNumber();
            toSave1 = getCarrierName();
        }

        Preference.setStringPref(this, "pref_key_recharge_history", toSave);
        Preference.setStringPref(this, "pref_key_recharge_history_carrier", toSave1);
    }

    /**
     * Deletes the number text from the stored list, together with its following comma unless it
     * ends the list, then drops the carrier at the number's original position.
     */
    private void removeFromHistory(String number, String carrier) {
        String history = Preference.getStringPref(this, "pref_key_recharge_history", "");
        String history1 = Preference.getStringPref(this, "pref_key_recharge_history_carrier", "");
        String toSave = history;
        String toSave1 = history1;
        if (!TextUtils.isEmpty(history)) {
            if (history.endsWith(number)) {
                toSave = history.replace(number, "");
            } else {
                toSave = history.replace(number + ",", "");
            }
        }

        if (!TextUtils.isEmpty(toSave)) {
            // the carrier at the number's place, not every equal name, so the rest stay aligned
            ArrayList<String> carriers = new ArrayList<String>(Arrays.asList(history1.split(",", -1)));
            // The -1 split limit above keeps empty trailing names, so carrier positions match the
            // number list that indexOf searches here.
            int at = Arrays.asList(history.split(",")).indexOf(number);
            if (at >= 0 && at < carriers.size()) {
                carriers.remove(at);
            }
            toSave1 = TextUtils.join(",", carriers);
        }

        Preference.setStringPref(this, "pref_key_recharge_history", toSave);
        Preference.setStringPref(this, "pref_key_recharge_history_carrier", toSave1);
    }

    /**
     * Builds one RadioButton per item with a transparent check mark, tagged "preValue,min,max" for
     * the group listener, and checks the one whose face value equals defaultValue, filling
     * mPriceRange and mPreValue from it.
     */
    public void addRadioButtons(RadioGroup group, ArrayList<RadioButtonInfo> items, String defaultValue) {
        int count = items.size();

        for (int i = 0; i < count; i++) {
            RadioButtonInfo item = items.get(i);
            //添加 RadioButton
            RadioButton button = new RadioButton(this);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(R.drawable.radiobutton_recharge_bg);
            button.setTextSize(36);
            SpannableString tSS = new SpannableString(item.mTitle);
            // Titles of 3 or 4 characters show their last character at 15 dp and the rest at 36
            // dp; other lengths keep the plain size of 36.
            if (item.mTitle.length() == 3) {
                tSS.setSpan(new AbsoluteSizeSpan(36, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tSS.setSpan(new AbsoluteSizeSpan(15, true), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (item.mTitle.length() == 4) {
                tSS.setSpan(new AbsoluteSizeSpan(36, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tSS.setSpan(new AbsoluteSizeSpan(15, true), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            button.setText(tSS);
            button.setTag(item.mPreVaule + "," + item.mMinValue + "," + item.mMaxValue);
            group.addView(button);
            button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A 60-pixel right margin spaces the buttons in the group.
            params.setMargins(0, 0, 60, 0);
            button.setLayoutParams(params);

            //默认选中
            if (TextUtils.equals(item.mPreVaule, defaultValue)) {
                button.setChecked(true);
                mPriceRange = getString(R.string.price_range, item.mMinValue, item.mMaxValue);
                mPriceRangeView.setText(mPriceRange);

                mPreValue = item.mPreVaule;
            }
        }
    }

    /**
     * Holder for one face value option: its title, face value and minimum and maximum prices as
     * text.
     */
    class RadioButtonInfo {
        public final String mYuan = PrepaidRechargeActivity.this.getString(R.string.recharge_yuan);
        public String mTitle;
        public String mPreVaule;
        public String mMaxValue;
        public String mMinValue;
    }

    /**
     * A history panel row; fields default to empty strings, so header rows need only a name and
     * the empty-number checks need no null tests.
     */
    public static class Contact {
        public String name = "";
        public String number = "";
        public String tag = "";
    }

}
