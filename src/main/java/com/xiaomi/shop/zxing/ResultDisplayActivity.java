/*
 * Shows a scanned text in an editable field with one action button, both set up from intent extras
 * sent by the scanner. The boolean extra picks the title and button strings and what the button
 * does: for a URL it opens the field's current text in a browser, otherwise it copies that text to
 * the clipboard and shows a toast. Side padding follows the screen size and is recomputed when the
 * orientation changes.
 */
package com.xiaomi.shop.zxing;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.activity.BaseActivity;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.util.Utils;

public class ResultDisplayActivity extends BaseActivity {
	public static final String INTENT_EXTRA_BARCODE_RESULT = "intent_extra_barcode_result";
	public static final String INTENT_EXTRA_BARCODE_RESULT_IS_URL = "intent_extra_barcode_result_is_ur";
	private int screenHeight;
	private int screenWidth;

	private View mContainer;
	private EditText reText;
	private Button btnDo;
	private TextView mTitleView;
	/**
	 * Read when the button is clicked, not only when the button is set up in onCreate.
	 */
	public boolean isUrl;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.result_display_activity);
		// The size is read here and read again by onConfigurationChanged. Side padding is the
		// width in portrait and the height in landscape divided by 10.48. For example, 1080 px
		// gives 103 px per side.
		DisplayMetrics dm = ShopApp.getContext().getResources()
				.getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		mContainer = findViewById(R.id.container);
		// Orientation values other than landscape and portrait leave the container's padding
		// unchanged.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mContainer.setPadding((int) (screenHeight / 10.48), 0,
					(int) (screenHeight / 10.48), 0);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mContainer.setPadding((int) (screenWidth / 10.48), 0,
					(int) (screenWidth / 10.48), 0);
		}

		reText = (EditText) findViewById(R.id.edit_result);
		btnDo = (Button) findViewById(R.id.btn_result);
		mTitleView = (TextView) findViewById(R.id.title_result);
		String result = getIntent()
				.getStringExtra(INTENT_EXTRA_BARCODE_RESULT);
		isUrl = getIntent().getBooleanExtra(
				INTENT_EXTRA_BARCODE_RESULT_IS_URL, false);
		reText.setText(result);
		if (isUrl) {
			mTitleView.setText(R.string.barcode_result_title_text1);
			btnDo.setText(R.string.barcode_result_btn_text1);
		} else {
			mTitleView.setText(R.string.barcode_result_title_text2);
			btnDo.setText(R.string.barcode_result_btn_text2);
		}
		btnDo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isUrl) {
					Uri uri;
					Intent it;
					// Uses the field's current contents, so edits made by the user are what gets
					// opened or copied.
					final String urlTxt = reText.getText().toString();
					if (urlTxt.startsWith("http://")
							|| urlTxt.startsWith("https://")) {
						uri = Uri.parse(urlTxt);
						it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					} else {
						uri = Uri.parse("http://" + urlTxt);
						it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				} else {
					Utils.Clipboard
							.setClipboard(ResultDisplayActivity.this, reText
									.getText().toString());
					ToastUtil
							.show(R.string.toast_copy_link_already);
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 这这里根据横竖屏作调整
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mContainer.setPadding((int) (screenWidth / 10.48), 0,
					(int) (screenWidth / 10.48), 0);
		} else {
			mContainer.setPadding((int) (screenHeight / 10.48), 0,
					(int) (screenHeight / 10.48), 0);
		}
	}
}
