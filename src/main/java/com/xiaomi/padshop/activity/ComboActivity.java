/*
 * Presents a combo in a dialog-style screen where, for each slot, the user picks one of several
 * product styles, then adds the whole selection to the cart. The product summary comes from intent
 * extras written by launch, and the slot options come from a NewComboLoader keyed by the product
 * id. Each slot's current choice is kept as a product id in its view's tag, and setAddCartItemId
 * joins these into the item id that AddCartLoader sends. A successful add sets RESULT_OK and
 * finishes, answering the startActivityForResult call made in launch.
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.loader.AddCartLoader;
import com.xiaomi.padshop.loader.NewComboLoader;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.ProductInfo;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.xmsf.account.LoginManager;

import java.util.ArrayList;

public class ComboActivity extends BaseDialogActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<NewComboLoader.Result> {

    public static final int LOADER_COMBO = 0, LOADER_ADDCART = 1;
    /**
     * Request code that callers can match in onActivityResult to learn that a combo was added.
     */
    public static final int REQUEST_CODE_BUY_COMBO = 101;
    private String mId;
    private View mBuyInfoFav;

    private View mBuyInfoShare;
    private EmptyLoadingView mLoading;
    private ViewGroup mComboContainer;

    /**
     * All summary fields travel as string extras; onCreate reads them back under the same keys.
     */
    public static void launch(BaseActivity ctx, String id, String name, String price, String marketPrice,
            String adaptInfo, String actInfo) {
        Intent it = new Intent(ctx, ComboActivity.class);
        it.putExtra("id", id);
        it.putExtra("name", name);
        it.putExtra("price", price);
        it.putExtra("marketPrice", marketPrice);
        it.putExtra("adaptInfo", adaptInfo);
        it.putExtra("actInfo", actInfo);

        ctx.startActivityForResult(it, REQUEST_CODE_BUY_COMBO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.combo_activity);
        setDialogHeader(R.string.back, R.string.combo_title, R.string.confimr_add_cart);
        headerLeftBtn.setOnClickListener(this);
        headerRightBtn.setOnClickListener(this);

        TextView mBuyInfoName = (TextView) findViewById(R.id.buyInfoName);
        mBuyInfoName.getPaint().setFakeBoldText(true);
        TextView mBuyInfoPrice = (TextView) findViewById(R.id.buyInfoPrice);
        TextView mBuyInfoMarketPrice = (TextView) findViewById(R.id.buyInfoMarketPrice);
        // The market price is drawn struck through and stays hidden unless it differs from the
        // price.
        mBuyInfoMarketPrice.getPaint().setStrikeThruText(true);
        mBuyInfoMarketPrice.setVisibility(View.GONE);

        TextView mBuyInfoAdaptInfo = (TextView) findViewById(R.id.buyInfoAdaptInfo);
        mBuyInfoAdaptInfo.setVisibility(View.GONE);

        TextView mBuyInfoActInfo = (TextView) findViewById(R.id.buyInfoActInfo);
        mBuyInfoActInfo.setVisibility(View.GONE);

        mBuyInfoFav = findViewById(R.id.buyInfoFav);

        mBuyInfoShare = findViewById(R.id.buyInfoShare);

        mLoading = (EmptyLoadingView) findViewById(R.id.loading);

        Intent it = getIntent();
        mId = it.getStringExtra("id");
        mBuyInfoName.setText(it.getStringExtra("name"));
        mBuyInfoPrice.setText(it.getStringExtra("price"));
        // The marketPrice extra must be non-null because equals is called on it; when it matches
        // the price only the price is shown.
        if (it.getStringExtra("marketPrice").equals(it.getStringExtra("price"))) {
            mBuyInfoMarketPrice.setVisibility(View.GONE);
        } else {
            mBuyInfoMarketPrice.setVisibility(View.VISIBLE);
            mBuyInfoMarketPrice.setText(it.getStringExtra("marketPrice"));
        }

        if (TextUtils.isEmpty(it.getStringExtra("adaptInfo"))) {
            mBuyInfoAdaptInfo.setVisibility(View.GONE);
        } else {
            mBuyInfoAdaptInfo.setVisibility(View.VISIBLE);
            mBuyInfoAdaptInfo.setText(it.getStringExtra("adaptInfo"));
        }

        if (TextUtils.isEmpty(it.getStringExtra("actInfo"))) {
            mBuyInfoActInfo.setVisibility(View.GONE);
        } else {
            mBuyInfoActInfo.setVisibility(View.VISIBLE);
            mBuyInfoActInfo.setText(it.getStringExtra("actInfo"));
        }

        mComboContainer = (ViewGroup) findViewById(R.id.comboContainer);

        // Starts fetching the slot options for mId; results arrive in onLoadFinished.
        getLoaderManager().initLoader(LOADER_COMBO, null, this);
    }

    @Override
    public void onClick(View v) {
        if (v == headerLeftBtn) {
            onBackPressed();
            return;
        } else if (v == headerRightBtn) {
            // Adding needs a login. The first tap lets initLoader build the loader; later taps
            // refresh the selected ids and restart it.
            if (!LoginManager.getInstance().hasLogin()) {
                gotoLogin();
            } else {
                // destroyLoader does not clear this field, so after the first request every later
                // tap takes the restart branch, whose onCreateLoader builds a new loader and
                // collects the ids again.
                if (mAddCartLoader == null) {
                    getLoaderManager().initLoader(LOADER_ADDCART, null, mAddCartLoaderCallbacks);
                } else {
                    setAddCartItemId();
                    getLoaderManager().restartLoader(LOADER_ADDCART, null, mAddCartLoaderCallbacks);
                }
            }
        }
    }

    @Override
    public Loader<NewComboLoader.Result> onCreateLoader(int id, Bundle args) {
        NewComboLoader loader = null;

        // Only the combo id is built here; the add-to-cart loader has its own callbacks.
        if (id == LOADER_COMBO) {
            loader = new NewComboLoader(this, mId);
            loader.setProgressNotifiable(mLoading);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<NewComboLoader.Result> loader, NewComboLoader.Result result) {
        // An error leaves any previously built slots in place and only shows a toast.
        if (result.isError()) {
            ToastUtil.show(result.getErrorDesc());
        } else if (result.combo != null) {
            // show combo
            mComboContainer.removeAllViews();

            ShopApp.getContext().getResources().getDisplayMetrics();
            // The TextPaint uses the same size as the option labels so the measured widths match
            // the drawn text.
            float textSize = ShopApp.getContext().getResources().getDimension(R.dimen.text_level2);
            TextPaint tp = new TextPaint();
            tp.setTextSize(textSize);

            int cellPadding = (int) ShopApp.getContext().getResources()
                    .getDimension(R.dimen.combo_choice_item_padding);
            int cellMargin = (int) ShopApp.getContext().getResources()
                    .getDimension(R.dimen.detail_buy_info_choice_margin);
            // Each entry of result.combo is one slot holding its alternative products; one slot
            // view is inflated per entry, in order.
            for (int i = 0; i < result.combo.size(); i++) {
                ArrayList<ProductInfo> item = result.combo.get(i);

                View choiceView = LayoutInflater.from(this).inflate(
                        R.layout.detail_combo_buy_info_product_view, null);

                // The first product in a slot is the default choice, so every slot list must have
                // at least one product.
                choiceView.setTag(item.get(0).getProductId());

                ImageView choiceImg = (ImageView) choiceView.findViewById(R.id.choiceImg);
                TextView choiceTitle = (TextView) choiceView.findViewById(R.id.choiceTitle);
                LinearLayout choiceContainer = (LinearLayout) choiceView.findViewById(R.id.choiceContainer);
                int choiceContainerWidth = 0;

                ImageLoader.getInstance().loadImage(choiceImg, item.get(0).getImage(), 0);
                choiceTitle.setText(item.get(0).getProductName());
                for (int j = 0; j < item.size(); j++) {
                    ProductInfo p = item.get(j);

                    TextView tv = new TextView(this);
                    tv.setSingleLine();
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    tv.setTextColor(ShopApp.getContext().getResources().getColor(R.color.text_grey));
                    tv.setText(p.getStyleName());

                    FrameLayout frame = new FrameLayout(this);
                    frame.setTag(p);
                    // The slot index stored here equals the slot view's child position in
                    // mComboContainer, because the container is cleared and slots are appended in
                    // order.
                    frame.setTag(R.id.combo_choice_id, i);
                    frame.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A tap makes this product the slot's choice: the slot view's tag,
                            // image and title are updated to it.
                            ProductInfo cur = (ProductInfo) v.getTag();
                            int id = (Integer) v.getTag(R.id.combo_choice_id);

                            if (cur != null) {
                                View choiceView = mComboContainer.getChildAt(id);
                                choiceView.setTag(cur.getProductId());
                                ImageView choiceImg = (ImageView) choiceView.findViewById(R.id.choiceImg);
                                TextView choiceTitle = (TextView) choiceView.findViewById(R.id.choiceTitle);
                                LinearLayout choiceContainer = (LinearLayout) choiceView
                                        .findViewById(R.id.choiceContainer);
                                ImageLoader.getInstance().loadImage(choiceImg, cur.getImage(), 0);
                                choiceTitle.setText(cur.getProductName());

                                for (int i = 0; i < choiceContainer.getChildCount(); i++) {
                                    View tmp = choiceContainer.getChildAt(i);

                                    // A disabled frame marks the selected option, so the tapped
                                    // frame is disabled and its siblings are enabled.
                                    tmp.setEnabled(!(v == tmp));
                                }
                            }

                        }
                    });

                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    flp.gravity = Gravity.CENTER;
                    flp.bottomMargin = cellPadding;
                    flp.topMargin = cellPadding;
                    flp.rightMargin = cellPadding;
                    flp.leftMargin = cellPadding;

                    frame.setBackgroundResource(R.drawable.btn_style);
                    frame.addView(tv, flp);

                    // Width grows by each label's measured text plus padding on both sides, plus
                    // cellMargin before every option after the first; labels 40 and 60 wide with
                    // padding 8 and margin 10 give 56 + 86 = 142. The compound assignment
                    // truncates to int at each step.
                    choiceContainerWidth += tp.measureText(p.getStyleName()) + cellPadding * 2;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (j != 0) {
                        lp.leftMargin = cellMargin;
                        choiceContainerWidth += cellMargin;
                    }
                    choiceContainer.addView(frame, lp);

                    if (j == 0) {
                        // The first option starts disabled, matching the default product tagged on
                        // the slot view.
                        frame.setEnabled(false);
                    }
                }

                // The summed width becomes the container's minimum width, so the options are not
                // squeezed below their measured size.
                choiceContainer.setMinimumWidth(choiceContainerWidth);

                mComboContainer.addView(choiceView);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<NewComboLoader.Result> loader) {
    }

    /**
     * Created in the callbacks' onCreateLoader; setAddCartItemId writes the item id into it.
     */
    private AddCartLoader mAddCartLoader;
    private LoaderManager.LoaderCallbacks<AddCartLoader.Result> mAddCartLoaderCallbacks = new LoaderManager.LoaderCallbacks<AddCartLoader.Result>() {
        @Override
        public void onLoaderReset(Loader<AddCartLoader.Result> arg0) {
        }

        @Override
        public void onLoadFinished(Loader<AddCartLoader.Result> loader, AddCartLoader.Result result) {
            // Destroying the loader each time means the next add runs a new request instead of
            // replaying this result.
            getLoaderManager().destroyLoader(LOADER_ADDCART);
            // isSuc is a Boolean that may be null; null counts as failure and shows the error
            // description.
            if (result.isSuc != null && result.isSuc) {
                ToastUtil.show(R.string.already_add_shopping_cart);
                updateShoppingCount();

                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.show(result.getErrorDesc());
            }
        }

        @Override
        public Loader<AddCartLoader.Result> onCreateLoader(int id, Bundle args) {
            Loader<AddCartLoader.Result> loader = null;

            if (id == LOADER_ADDCART) {

                // The loader gets the combo's product id plus the joined slot choices before it
                // starts.
                mAddCartLoader = new AddCartLoader(ComboActivity.this);
                mAddCartLoader.setProgressNotifiable(mLoading);
                mAddCartLoader.setProductId(mId);

                // 设置配套的配件列表
                setAddCartItemId();

                loader = mAddCartLoader;
            }

            return loader;
        }
    };

    /**
     * Joins the product id tagged on each slot view with "|", skipping null tags; tags "a" and "b"
     * give "a|b", and no slots give an empty string. mAddCartLoader must already be set when this
     * runs.
     */
    private void setAddCartItemId() {
        String itemId = "";
        if (mComboContainer != null) {
            for (int i = 0; i < mComboContainer.getChildCount(); i++) {
                View choiceView = mComboContainer.getChildAt(i);
                String pid = (String) choiceView.getTag();
                if (pid != null) {
                    if (TextUtils.isEmpty(itemId)) {
                        itemId = pid;
                    } else {
                        itemId = itemId + "|" + pid;
                    }
                }
            }
        }

        mAddCartLoader.setItemId(itemId);
    }
}
