/*
 * Shows a dialog-styled screen where a logged-in user rates a product and writes a review, then
 * submits it through a WriteCommentLoader. launch checks login and passes product id, image URL,
 * name and price as intent extras, and onCreate fills the product views from them. Submitting
 * checks the text length, then starts the loader or restarts it. onCreateLoader builds the loader,
 * and setParams copies the id, text and whole-star rating into it. onLoadFinished either toasts
 * the error and stays open, or returns RESULT_OK to the caller and closes.
 */
package com.xiaomi.padshop.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.padshop.loader.WriteCommentLoader;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.Image;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.xmsf.account.LoginManager;

public class WriteCommentActivity extends BaseDialogActivity implements
        View.OnClickListener, LoaderManager.LoaderCallbacks<WriteCommentLoader.Result> {

    /**
     * Loader id used by initLoader, by restartLoader, and by the id check in onCreateLoader.
     */
    public static final int LOADER_WRITE = 0;

    /**
     * Request code handed to startActivityForResult; the caller gets RESULT_OK with it only after
     * a successful submit.
     */
    public static final int REQUEST_CODE_WRITE_COMMENT = 100;

    private EmptyLoadingView mLoading;

    private RatingBar mRatingBar;

    private EditText mInput;

    private ImageView mImg;

    private View mHint;

    /**
     * Null until the first submit creates it in onCreateLoader; whether it is null decides between
     * initLoader and restartLoader.
     */
    private WriteCommentLoader mLoader;

    public static void launch(BaseActivity activity, String productId, String imgUrl, String name,
            String priceStr) {
        // Without a login the user is sent to the login flow and this screen is not opened.
        if (!LoginManager.getInstance().hasLogin()) {
            activity.gotoLogin();
            return;
        }
        Intent intent = new Intent(activity, WriteCommentActivity.class);
        intent.putExtra("productId", productId);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("name", name);
        intent.putExtra("priceStr", priceStr);
        activity.startActivityForResult(intent, REQUEST_CODE_WRITE_COMMENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.write_comment_activity);

        setDialogHeader(R.string.back, R.string.account_write_review, R.string.submit_form);

        headerLeftBtn.setOnClickListener(this);
        headerRightBtn.setOnClickListener(this);

        Intent intent = getIntent();
        mImg = (ImageView)findViewById(R.id.img);
        TextView name = (TextView)findViewById(R.id.name);
        TextView price = (TextView)findViewById(R.id.price);
        // The product id is kept as the image view's tag so setParams can read it back at submit
        // time.
        mImg.setTag(intent.getStringExtra("productId"));
        ImageLoader.getInstance().loadImage(mImg, new Image(intent.getStringExtra("imgUrl")), 0);
        name.setText(intent.getStringExtra("name"));
        price.setText(intent.getStringExtra("priceStr"));

        mRatingBar = (RatingBar)findViewById(R.id.ratingBar);
        mInput = (EditText)findViewById(R.id.input);
        mInput.setOnClickListener(this);
        mHint = findViewById(R.id.hint);
        // The hint stays hidden until a submit fails the length check.
        mHint.setVisibility(View.GONE);

        mInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        mLoading = (EmptyLoadingView)findViewById(R.id.loading);
    }

    private boolean isContentValid(CharSequence s) {
        // Valid only with at least 5 characters after trimming whitespace at both ends; for
        // example "  ok  " trims to "ok", length 2, and is rejected.
        return s.toString().trim().length() >= 5;
    }

    @Override
    public void onClick(View v) {

        if (v == headerLeftBtn) {

            onBackPressed();

        } else if (v == headerRightBtn) {

            if (!isContentValid(mInput.getText())) {
                mHint.setVisibility(View.VISIBLE);
                return;
            }

            // On the first submit, initLoader calls onCreateLoader, which already sets the params.
            // On later submits the existing loader gets the current text and rating before
            // restartLoader, so a retry sends fresh values.
            if (mLoader == null) {
                getLoaderManager().initLoader(LOADER_WRITE, null, this);
            } else {
                setParams();
                getLoaderManager().restartLoader(LOADER_WRITE, null, this);
            }

        } else if (v == mInput) {

            // Tapping the input clears the too-short hint.
            mHint.setVisibility(View.GONE);

        }
    }

    private void setParams() {
        // The float rating is truncated to an int before becoming a string, so 3.5 is sent as "3".
        mLoader.setInfo((String)mImg.getTag(), mInput.getText().toString(),
                String.valueOf((int)mRatingBar.getRating()));
    }

    @Override
    public Loader<WriteCommentLoader.Result> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_WRITE) {
            mLoader = new WriteCommentLoader(this);
            mLoader.setProgressNotifiable(mLoading);
            setParams();
            return mLoader;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<WriteCommentLoader.Result> loader,
            WriteCommentLoader.Result result) {

        // On error the screen stays open with the text kept, so the user can submit again.
        if (result.isError()) {

            ToastUtil.show(result.getErrorDesc());

        } else {

            setResult(Activity.RESULT_OK);
            finish();

        }
    }

    @Override
    public void onLoaderReset(Loader<WriteCommentLoader.Result> loader) {

    }
}
