/*
 * Shows one product's details: a paged image gallery with dot indicators, a summary panel, a buy
 * panel that slides in from the right edge, stacked content images, and a comment section. Three
 * loaders drive it: LOADER_DETAIL fills the product views in onLoadFinished, LOADER_COMMENT fills
 * the comment summary and comment rows, and LOADER_ADDCART posts an add-to-cart and plays an
 * animation. The shared state is mId. It is read from the launch intent, and tapping a style cell
 * replaces it, restarts the detail and comment loaders and refreshes the favorite button. The
 * onClick method handles add-to-cart, sharing, favorites and the category link.
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.adapter.CommentSummaryCountInfoAdapter;
import com.xiaomi.padshop.loader.AddCartLoader;
import com.xiaomi.padshop.sns.SendToWX;
import com.xiaomi.padshop.sns.SnsAlert;
import com.xiaomi.shop.util.Weibo;
import com.xiaomi.shop2.adapter.BasePageAdapter;
import com.xiaomi.shop.loader.CommentListLoader;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.loader.ProductDetailsLoader;
import com.xiaomi.shop.model.CommentItemInfo;
import com.xiaomi.shop.model.CommentSumInfo;
import com.xiaomi.shop.model.CommentSummaryCountInfo;
import com.xiaomi.shop.model.Image;
import com.xiaomi.shop.model.ProductDetailsInfo;
import com.xiaomi.shop.util.FavUtil;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.widget.AddShoppingCartAnimation;
import com.xiaomi.shop.widget.BuyLoadingView;
import com.xiaomi.shop.widget.CommentItemMultiImageView;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.widget.LoadingImageView;
import com.xiaomi.shop.widget.ShareWeiboProgressDialog;
import com.xiaomi.shop.widget.TagRowLayout;
import com.xiaomi.shop.widget.scroll.ObservableScrollView;
import com.xiaomi.shop.xmsf.account.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class DetailActivity extends BaseNavBarActivity implements
		LoaderManager.LoaderCallbacks<ProductDetailsLoader.Result>, View.OnClickListener {

	private static final String TAG = "DetailActivity";
    /**
     * Loader ids. Each callback object checks its id in onCreateLoader and returns null for any id
     * it does not own.
     */
    public static final int LOADER_DETAIL = 0;
    public static final int LOADER_COMMENT = 1;
    public static final int LOADER_COMMENT_SUMMARY = 2;
    public static final int LOADER_ADDCART = 3;
    /**
     * Base of the shared product link; the share handlers append mWebID to it.
     */
    public static final String WEBURL_PRODUCT_VIEW = "http://m.store.example/index.html#ac=product&op=view&commodity_id="; // 微信分享网址

    
	private EmptyLoadingView mLoading;
	
	/**
	 * Width of the buy panel, read from a dimension in onCreate. The content view is made this
	 * much wider than the screen so the panel rests just past the right edge until it slides in.
	 */
	private float BUY_INFO_WIDTH;
	
	private BasePageAdapter<Image> mPagerAdapter;
	
	private ViewPager mPager;
	
	private View mGeneralViewCover;
	
	private View mGeneralView;
	
	private LinearLayout mDotContainer;
	
	private TextView mGeneralName;
	
	private TextView mGeneralPrice;
	
	// 商品评价五星星星
	private ViewGroup mGenaralRatebar; 
	
	private TextView mGeneralCommentInfo;
	
	private View mGeneralInfoView;
	
	private TextView mBuyInfoName;
	
	private TextView mBuyInfoPrice;
	
	private TextView mBuyInfoMarketPrice;
	
	private TextView mBuyInfoAdaptInfo;
	
	private TextView mBuyInfoActInfo;

	private View mBuyInfoFav;
	
	private View mBuyInfoShare;
	
	private ViewGroup mBuyInfoStyleContainer;
	
	private Button mBuyInfoAddCart;
	
	private View mBuyInfoView;
	
	private BuyLoadingView mBuyInfoAddCartLoading;
	
	private View mBuyInfoAddingCart;
	
	private View mToCat;
	
	private View mAnimStart;
	private View mAnimEnd;
	
	private View mShareCover;
	
	private LinearLayout mContentImgContainer;
	
	private View mContentContainer;
	
	private View mCommentContainer;
	
	private TextView mCommentTitle;
	
	private LinearLayout mCommentsView;
	
	/**
	 * Product id being shown. Loaders read it when they are created, so after changing it they
	 * must be restarted to see the new value.
	 */
	private String mId;
	
	/**
	 * Middle segment of the product id, split on "_", used in share links. It is left unchanged
	 * when the id has fewer than three segments.
	 */
	private String mWebID; // 网页商品id
	
	private PopupWindow mShareWindow;
	
	/**
	 * Null until the first successful detail load; the buy, share and see-all handlers check it
	 * before use.
	 */
	private ProductDetailsInfo mProduct;
	
	/**
	 * Assigned when the add-cart loader is created; a null value marks that no add-to-cart has
	 * been started yet.
	 */
	private AddCartLoader mAddCartLoader;
	/**
	 * The Weibo helper is created on the first Weibo share and then reused; wxAPI comes from
	 * ShopApp in onCreate.
	 */
	private Weibo weibo = null;
    private Tencent tencent = null;
    
	private IWXAPI wxAPI = null;
	
	
	/**
	 * Starts this screen for the given product id through getIntentToMe.
	 */
	public static void launch(BaseActivity activity, String id) {
		activity.startActivity(getIntentToMe(activity, id));
	}

	/**
	 * The id goes under the extra key "id", which onCreate reads back into mId.
	 */
	public static Intent getIntentToMe(Context context, String id) {
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("id", id);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxAPI = ShopApp.getInstanceWXAPI();
		
		mLoading = (EmptyLoadingView) findViewById(R.id.loading);
		// The loading view is given the full screen size so it covers the whole content area while
		// the detail request runs.
		mLoading.setMinimumWidth(screenWidth);
		mLoading.setMinimumHeight(screenHeight);
		
		BUY_INFO_WIDTH = ShopApp.getContext().getResources().getDimension(R.dimen.detail_buy_info_view_width);
		// Screen width plus the buy panel width: the summary view takes one screen width and the
		// panel sits to its right.
		contentView.getLayoutParams().width = (int) (screenWidth+BUY_INFO_WIDTH);
		
		mGeneralView = findViewById(R.id.generalView);
		mGeneralView.getLayoutParams().width = screenWidth;
		mGeneralInfoView = findViewById(R.id.generalInfoView);
		mGeneralInfoView.setVisibility(View.GONE);
		mGeneralViewCover = findViewById(R.id.generalViewCover);
		mGeneralViewCover.setVisibility(View.GONE);
		// Returning true consumes every touch on the cover, so nothing underneath reacts while the
		// buy panel is open; only ACTION_UP closes the panel.
		mGeneralViewCover.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					setBuyInfoViewVisible(false);
				}
				return true;
			}
		});
		
		mDotContainer = (LinearLayout) findViewById(R.id.dotContainer);
		
		// The pager is built in code and inserted at child index 0, so the other children of
		// pagerContainer, such as the dots, are drawn over it.
		mPager = new ViewPager(this);
		FrameLayout pagerContainer = (FrameLayout) findViewById(R.id.pagerContainer);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, screenHeight);
		pagerContainer.addView(mPager, 0, lp);
		mPagerAdapter = new BasePageAdapter<Image>(this){
			@Override
			public View newView(Context context, Image data, ViewGroup parent) {
				FrameLayout v = new FrameLayout(context);
				// Available image height is the screen height minus the top/bottom padding
				// dimension counted twice.
				MyPagerImageView img = new MyPagerImageView(context, screenHeight - 
						(int)ShopApp.getContext().getResources().getDimension(R.dimen.detail_pager_padding_top_bottom)*2, screenWidth);
				img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				v.addView(img, lp);
				return v;
			}

			@Override
			public void bindView(View view, int position, Image data) {
				// The view comes from newView, so the image is always child 0 of the FrameLayout.
				ImageView iv = (ImageView) ((ViewGroup)view).getChildAt(0);
				ImageLoader.getInstance().loadImage(iv, data, 0);
			}
		};
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int page) {
				// Page 0 removes the pager from categoryView's ignored views, and every other page
				// adds it. The loop then lights the dot whose index equals the page. With one
				// image there are no dots, so the loop does nothing.
				if(page == 0){
					categoryView.removeIgnoredView(mPager);
				}else{
					categoryView.addIgnoredView(mPager);
				}
				for(int i=0; i<mDotContainer.getChildCount(); ++i){
					mDotContainer.getChildAt(i).setBackgroundResource(page == i?
							R.drawable.pager_dot_light:R.drawable.pager_dot_dark);
				}
			}
			
		});
		
		mGeneralName = (TextView) findViewById(R.id.generalName);
		mGeneralPrice = (TextView) findViewById(R.id.generalPrice);
		mGenaralRatebar = (ViewGroup) findViewById(R.id.genarlRatebar);
		mGenaralRatebar.setVisibility(View.GONE);		
		mGeneralCommentInfo = (TextView) findViewById(R.id.generalCommentInfo);
		
		mBuyInfoView = findViewById(R.id.bunInfoView);
		mBuyInfoView.getLayoutParams().height = screenHeight;
		
		View btn = findViewById(R.id.more);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Does nothing before a product has loaded. Combo products open ComboActivity and
				// pass along the texts already shown in the buy panel; all other products slide
				// the panel in.
				if(mProduct != null){
					if(mProduct.isChoiceCombo()){
						ComboActivity.launch(DetailActivity.this, mId, mBuyInfoName.getText().toString(),
                                mBuyInfoPrice.getText().toString(), mBuyInfoMarketPrice.getText().toString(),
                                mBuyInfoAdaptInfo.getText().toString(), mBuyInfoActInfo.getText().toString());
					}else{
						setBuyInfoViewVisible(true);
					}					
				}
			}
		});
		
		mBuyInfoName = (TextView) mBuyInfoView.findViewById(R.id.buyInfoName);
		mBuyInfoName.getPaint().setFakeBoldText(true);
		mBuyInfoPrice = (TextView) mBuyInfoView.findViewById(R.id.buyInfoPrice);
		mBuyInfoMarketPrice = (TextView) mBuyInfoView.findViewById(R.id.buyInfoMarketPrice);
		// The market price is drawn struck through as a crossed-out original price; onLoadFinished
		// shows it only when it differs from the price.
		mBuyInfoMarketPrice.getPaint().setStrikeThruText(true);
		mBuyInfoMarketPrice.setVisibility(View.GONE);
		mBuyInfoAdaptInfo = (TextView) mBuyInfoView.findViewById(R.id.buyInfoAdaptInfo);
		mBuyInfoAdaptInfo.setVisibility(View.GONE);
		mBuyInfoActInfo = (TextView) mBuyInfoView.findViewById(R.id.buyInfoActInfo);
		mBuyInfoActInfo.setVisibility(View.GONE);
		mBuyInfoFav = mBuyInfoView.findViewById(R.id.buyInfoFav);
		mBuyInfoFav.setOnClickListener(this);
		mBuyInfoShare = mBuyInfoView.findViewById(R.id.buyInfoShare);
		mBuyInfoShare.setOnClickListener(this);
		mBuyInfoStyleContainer  = (ViewGroup) mBuyInfoView.findViewById(R.id.buyInfoStyleContainer);
		mBuyInfoStyleContainer.setVisibility(View.GONE);
		mBuyInfoAddCart = (Button) mBuyInfoView.findViewById(R.id.buyInfoAddCart);
		mBuyInfoAddCart.setOnClickListener(this);
		mBuyInfoAddingCart = mBuyInfoView.findViewById(R.id.buyInfoAddingCart);
		mBuyInfoAddingCart.setVisibility(View.GONE);
		mBuyInfoAddingCart.setOnClickListener(this);
		mBuyInfoAddCartLoading = (BuyLoadingView) mBuyInfoView.findViewById(R.id.buyInfoAddCartLoading);
		// The loading view gets only a weak reference to the adding-cart overlay.
		mBuyInfoAddCartLoading.addingViewRef = new WeakReference<View>(mBuyInfoAddingCart);
		
		mToCat = mBuyInfoView.findViewById(R.id.to_cat);
		mToCat.setOnClickListener(this);
		
		mAnimStart = findViewById(R.id.anim_start);
		mAnimEnd  = findViewById(R.id.anim_end);
		
		// Centers the cart target vertically in the nav bar, then lifts it by the bottom margin.
		// For example, nav bar 60, count size 20 and margin 4 give (60-20)/2-4 = 16.
		FrameLayout.LayoutParams aelp = (FrameLayout.LayoutParams) mAnimEnd.getLayoutParams();
        aelp.topMargin = (int) ((getNavBarHeight() - ShopApp.getContext().getResources()
                .getDimension(R.dimen.cart_count_size))
                / 2 - ShopApp.getContext().getResources().getDimension(R.dimen.cart_count_margin_bottom));
		
		mShareCover = findViewById(R.id.shareCover);
		// The cover is made visible only by the share click, which creates mShareWindow first, so
		// the window exists when this listener runs. ACTION_UP closes the popup and clears the
		// share button's selected state.
		mShareCover.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					mBuyInfoShare.setSelected(false);
					mShareWindow.dismiss();
					mShareCover.setVisibility(View.GONE);
				}
				return true;
			}
		});
		
		mContentContainer = findViewById(R.id.contentContainer);
		mContentImgContainer = (LinearLayout) findViewById(R.id.contentImgContainer);
		
		mCommentContainer = findViewById(R.id.commentContainer);
		mCommentContainer.setVisibility(View.GONE);
		mCommentTitle = (TextView) findViewById(R.id.commentTitle);
		mCommentsView = (LinearLayout) findViewById(R.id.commentsView);
		// mId must be set before setFav and the loaders below, because both read it.
		mId = getIntent().getStringExtra("id");
		
		setFav();
		getLoaderManager().initLoader(LOADER_DETAIL, null, this);
		getLoaderManager().initLoader(LOADER_COMMENT, null, mCommentLoaderCallbacks);
		
		((ObservableScrollView)scrollView).setOnFirstLayoutListener(new ObservableScrollView.OnFirstLayoutListener(){
			@Override
			public void onLyaout() {
				// Runs once the scroll view is first laid out, because scrolling has no effect
				// before then.
				resetScroll();
			}
		});
		
		findCommentSummaryViews();
		
	}

	/**
	 * Scrolls down by the nav bar height and gives the nav bar a negative top margin of the same
	 * size, which places it above the top edge of its container.
	 */
	private void resetScroll(){
		((ScrollView)scrollView).scrollTo(0, getNavBarHeight());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) navBar.getLayoutParams();
		lp.topMargin = -getNavBarHeight();
		navBar.setLayoutParams(lp);
	}

	/**
	 * Slides the buy panel in (true) or out (false). With a 1280 screen, a 400 panel and a 2
	 * border, infoViewWid is 402: the summary moves to x -201 and the panel to x 878, and hiding
	 * moves them back to 0 and 1280. The summary info fades out while the panel is open, and the
	 * cover is added to categoryView's ignored views only for that time.
	 */
	private void setBuyInfoViewVisible(boolean vis){
		if(vis){
			resetScroll();
		}
		mGeneralInfoView.animate().alpha(vis?0:1);
		float infoViewWid = BUY_INFO_WIDTH+ShopApp.getContext().getResources().getDimension(R.dimen.border);
		mGeneralView.animate().x(vis?-infoViewWid/2:0);
		mGeneralViewCover.setVisibility(vis?View.VISIBLE:View.GONE);
		if(vis){
			categoryView.addIgnoredView(mGeneralViewCover);
		}else{
			categoryView.removeIgnoredView(mGeneralViewCover);
		}
		mBuyInfoView.animate()				
			.x(vis?screenWidth-infoViewWid:screenWidth);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the innermost layer first: the share popup, then the buy panel, and only
		// then the default back behaviour.
		if(mShareWindow != null && mShareCover != null && mShareWindow.isShowing()){
			mShareWindow.dismiss();
			mShareCover.setVisibility(View.GONE);
			mBuyInfoShare.setSelected(false);
		}else{
			if(mGeneralViewCover.getVisibility() == View.VISIBLE){
				setBuyInfoViewVisible(false);
			}else{
				super.onBackPressed();
			}			
		}
	}
	
	/**
	 * Each content image is a MyContentImageView. getShareBitmap casts every child of
	 * mContentImgContainer to that class, so only such views may be added there.
	 */
	private void addContentImg(Image img){
		ImageView iv = new MyContentImageView(this, screenWidth);
		ImageLoader.getInstance().loadImage(iv, img, 0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.bottomMargin = (int) ShopApp.getContext().getResources().getDimension(R.dimen.detail_content_img_margin_bottom);
		mContentImgContainer.addView(iv,lp);
	}	
	
	/**
	 * Gallery image that sizes itself from the loaded bitmap and the space the pager gives it.
	 */
	private static class MyPagerImageView  extends LoadingImageView{
		
		private int mScreenWidth;
		
		private int mScreenHeight;
		
		private int mBitmapWidth; 
		
		private int mBitmapHeight;
		
		private boolean isBitmapLoaded = false;
		
		public MyPagerImageView(Context context, int screenHeight, int screenWidth) {
			super(context);
			mScreenHeight = screenHeight;
			mScreenWidth = screenWidth;
		}

		@Override
		public void onLoaded(Bitmap bmp) {
			// In landscape, a bitmap shorter than the available height gets a minimum size at that
			// full height with the aspect ratio kept: 400x300 with height 700 gives width
			// 400*700/300 = 933. In portrait it gets a square minimum the size of the screen
			// width.
			mBitmapHeight = bmp.getHeight();
			mBitmapWidth = bmp.getWidth();
			if(mScreenWidth > mScreenHeight){ // 横屏
				if(bmp.getHeight() < mScreenHeight){
					setMinimumWidth(mBitmapWidth*mScreenHeight/mBitmapHeight);
					setMinimumHeight(mScreenHeight);
				}
			}else{ // 竖屏
				if(bmp.getHeight() < mScreenHeight){
					setMinimumWidth(mScreenWidth);
					setMinimumHeight(mScreenWidth);
				}
			}
			// The bitmap becomes the background and the image drawable is cleared, so the minimum
			// size set above stretches the background.
			setBackgroundDrawable(new BitmapDrawable(ShopApp.getContext().getResources(), bmp));
			setImageDrawable(null);
			isBitmapLoaded = true;			
		}
		
		@Override
		protected void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// Recomputes only after a bitmap has loaded, using the stored bitmap size. Here the
			// height is the raw display height from DisplayMetrics.
			if(isBitmapLoaded){
				DisplayMetrics dm = ShopApp.getContext().getResources().getDisplayMetrics();
				mScreenHeight = dm.heightPixels;
				mScreenWidth = dm.widthPixels;
				if(mScreenWidth > mScreenHeight){ //横屏
					if(mBitmapHeight < mScreenHeight){
						setMinimumWidth(mBitmapWidth*mScreenHeight/mBitmapHeight);
						setMinimumHeight(mScreenHeight);
					}
				}else{
					if(mBitmapHeight < mScreenHeight){
						setMinimumWidth(mScreenWidth);
						setMinimumHeight(mScreenWidth);
					}					
				}					
			}			
		}
	}
	
	/**
	 * Content image scaled up by 2 or 1.5 when the result still fits the screen width. Its final
	 * size is exposed for getShareBitmap.
	 */
	private static class MyContentImageView  extends LoadingImageView{
		
		public final static int SCALE = 2;
		
		public final static float SCALE_1 = 3f/2;
		
		private int mScreenWidth;
		
		private int mBitmapWidth;
		
		private int mBitmapHeight;

		/**
		 * Size chosen by resizeImageView. Together with isLoaded it is read by getShareBitmap to
		 * lay out the share image.
		 */
		public int realHeight;
		
		public int realWidth;
		
		public boolean isLoaded;

		public MyContentImageView(Context context, int screenWidth) {
			super(context);
			mScreenWidth = screenWidth;
		}

		@Override
		public void onLoaded(Bitmap bmp) {
			mBitmapWidth = bmp.getWidth();
			mBitmapHeight = bmp.getHeight();
			resizeImageView();
			setBackgroundDrawable(new BitmapDrawable(ShopApp.getContext().getResources(), bmp));
			setImageDrawable(null);
			isLoaded = true;
		}
		
		@Override
		protected void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// Runs even before a bitmap arrives. The bitmap size is then 0, so resizeImageView
			// sets a zero minimum size.
			DisplayMetrics dm = ShopApp.getContext().getResources().getDisplayMetrics();
			mScreenWidth = dm.widthPixels;
			resizeImageView();			
		}
		
		private void resizeImageView(){
			// With a 1280 screen: a 600 px wide bitmap doubles to 1200 because 1200 < 1280. An 800
			// px one fails the 2x test (1600) and takes 1.5x, giving 1200. A 900 px one fails both
			// (1800 and 1350) and keeps its size.
			if(mBitmapWidth*SCALE < mScreenWidth ){
				realHeight = mBitmapHeight*SCALE;			
				realWidth = mBitmapWidth*SCALE;
			}else if(mBitmapWidth*SCALE_1 < mScreenWidth){
				realHeight = (int) (mBitmapHeight*SCALE_1);
				realWidth = (int) (mBitmapWidth*SCALE_1);
			}else{
				realHeight = mBitmapHeight;
				realWidth = mBitmapWidth;
			}
			setMinimumWidth(realWidth);
			setMinimumHeight(realHeight);
		}		
	}
	
	@Override
	protected int getContentLayout() {
		return R.layout.detail_activity_main;
	}

	@Override
	public Loader<ProductDetailsLoader.Result> onCreateLoader(int id, Bundle args) {
		ProductDetailsLoader loader = null;
		// Only LOADER_DETAIL is handled. The loader reports progress to mLoading and takes the
		// product id from mId at the moment it is created.
		if(id == LOADER_DETAIL){
			loader = new ProductDetailsLoader(this);
			loader.setProgressNotifiable(mLoading);
			loader.setProductId(mId);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ProductDetailsLoader.Result> loader, ProductDetailsLoader.Result result) {
		// On error only a toast is shown; the views keep whatever they showed before.
		if (result.isError()) {
			ToastUtil.show(result.getErrorDesc());
		}else if (result.mProductDetailsInfos != null) {
			mGeneralInfoView.setVisibility(View.VISIBLE);
			ProductDetailsInfo p = result.mProductDetailsInfos;
			mProduct = p;
			mToCat.setTag(p);
			
			// 获取商品id
			final String[] id = mProduct.getProductId().split("_");
			if(id != null && id.length > 2){
				mWebID = id[1].toString();
			}
			
			// 图片
			mDotContainer.removeAllViews();
			// Dots are built only when there is more than one gallery image. The first dot is
			// light, and every later dot is dark with a left margin.
			if(p.galleryImgs.size() > 1){
				for(int i=0; i<p.galleryImgs.size(); ++i){
					ImageView iv = new ImageView(this);
					if(i==0){ //第一个
						iv.setBackgroundResource(R.drawable.pager_dot_light);
						mDotContainer.addView(iv);
					}else{
						iv.setBackgroundResource(R.drawable.pager_dot_dark);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.leftMargin = (int) ShopApp.getContext().getResources().getDimension(R.dimen.detail_buy_info_choice_margin);
						mDotContainer.addView(iv, lp);
					}
				}	
			}
			mPagerAdapter.updateData(p.galleryImgs);
			// The adapter is set again after its data changes so the pager rebuilds its pages from
			// the new list.
			mPager.setAdapter(mPagerAdapter);
			
			// The content section is hidden when the product has no content images; the old images
			// are always removed.
			mContentContainer.setVisibility(p.contentImgs.isEmpty() ? View.GONE : View.VISIBLE);
			mContentImgContainer.removeAllViews();
			for(Image img:p.contentImgs){
				addContentImg(img);
			}
			
			mGeneralName.setText(p.getProductName());
			mGeneralPrice.setText(getString(R.string.xx_yuan, p.getProductPrice()));
			
			mBuyInfoName.setText(p.getProductName());
			mBuyInfoPrice.setText(getString(R.string.xx_yuan, p.getProductPrice()));
			// The market price is hidden when its string equals the price string. The comparison
			// is on text, so differently formatted equal amounts still count as different.
			if(p.getProductMarketPrice().equals(p.getProductPrice())){
				mBuyInfoMarketPrice.setVisibility(View.GONE);
			}else{
				mBuyInfoMarketPrice.setVisibility(View.VISIBLE);
				mBuyInfoMarketPrice.setText(getString(R.string.xx_yuan, p.getProductMarketPrice()));
			}
			if(p.getAdaptPhone() == null || p.getAdaptPhone().isEmpty()){
				mBuyInfoAdaptInfo.setVisibility(View.GONE);
			}else{
				mBuyInfoAdaptInfo.setVisibility(View.VISIBLE);
				String str = null;
				// Joins the adapt phone names with commas in map order, so values A and B give
				// "A,B".
				for(String v:p.getAdaptPhone().values()){
					if(str == null){
						str = v;
					} else {
						str += "," + v;
					}
				}
				mBuyInfoAdaptInfo.setText(getString(R.string.adapt_for, str));
			}
			if(p.getCanJoinActsList() == null || p.getCanJoinActsList().isEmpty()){
				mBuyInfoActInfo.setVisibility(View.GONE);
			}else{
				mBuyInfoActInfo.setVisibility(View.VISIBLE);
				// Joins all activity descriptions with single spaces, starting from the first.
				String str = p.getCanJoinActsList().get(0).getActsDescription();
				for(int i=1; i<p.getCanJoinActsList().size(); ++i){
					str += " " + p.getCanJoinActsList().get(i).getActsDescription();
				}
				mBuyInfoActInfo.setText(str);
			}
			
			// Style
			if(p.getStyleList() == null || p.getStyleList().isEmpty()){
				mBuyInfoStyleContainer.setVisibility(View.GONE);
			}else{
				mBuyInfoStyleContainer.setVisibility(View.VISIBLE);
				// The style groups are rebuilt on every load because a style tap reloads the whole
				// product.
				mBuyInfoStyleContainer.removeAllViews();
				
				float textSize = ShopApp.getContext().getResources().getDimension(
						R.dimen.text_level2);
				TextPaint tp = new TextPaint();
				tp.setTextSize(textSize);
				int cellH = (int)ShopApp.getContext().getResources().getDimension(R.dimen.detail_buy_info_choice_h);
				int cellW4c = (int)ShopApp.getContext().getResources().getDimension(R.dimen.detail_buy_info_choice_w4c);
				int cellW3c = (int)ShopApp.getContext().getResources().getDimension(R.dimen.detail_buy_info_choice_w3c);
				int cellW2c = (int)ShopApp.getContext().getResources().getDimension(R.dimen.detail_buy_info_choice_w2c);
				int cellW1c = (int)ShopApp.getContext().getResources().getDimension(R.dimen.detail_buy_info_choice_w1c);
				int cellMargin = (int)ShopApp.getContext().getResources().getDimension(R.dimen.detail_buy_info_choice_margin);
				int cellPadding = (int)ShopApp.getContext().getResources().getDimension(R.dimen.detail_buy_info_choice_padding);
				
				for(int i=0; i<p.getStyleList().size(); ++i){
					View styleView = LayoutInflater.from(this).inflate(R.layout.detail_buy_info_style_view, null);
					TextView choiceTitle = (TextView) styleView.findViewById(R.id.choiceTitle);
					GridLayout choiceGridView = (GridLayout) styleView.findViewById(R.id.choiceGridView);
					choiceTitle.setText(p.getStyleList().get(i).getStyleType());
					LinkedHashMap<String, ProductDetailsInfo.StyleItem.StyleItemValue> map = p.getStyleList().get(i).getStyleDataMap();
					Set<String> set = map.keySet();
					
					int cellW;
					int col;
					boolean hasIcon = p.getStyleList().get(i).hasIcon();
					// Icon styles always use 4 columns. Text styles pick the column count from the
					// widest choice text. For example, with cell widths w4c 100, w3c 140 and w2c
					// 220, a widest text of 150 exceeds w3c but not w2c, giving 2 columns of width
					// w2c.
					if(hasIcon){
						col = 4;
						cellW = cellW4c;
					}else{
						float maxTextWidth = 0;
						for(String choice:set){
							float w = tp.measureText(choice);
							if(w>maxTextWidth){
								maxTextWidth = w;
							}
						}
						
						if(maxTextWidth > cellW2c){
							col = 1;
							cellW = cellW1c;
						}else if(maxTextWidth > cellW3c){
							col = 2;
							cellW = cellW2c;
						}else if(maxTextWidth > cellW4c){
							col = 3;
							cellW = cellW3c;
						}else{
							col = 4;
							cellW = cellW4c;
						}
					}
					
					choiceGridView.setColumnCount(col);
					
					// Position of the cell within this group, used to work out its column and row
					// for the margins.
					int pos = 0;
					for(String choice:set){
						View contentV;
						if(hasIcon){
							ImageView iv = new ImageView(this);
							ImageLoader.getInstance().loadImage(iv, new Image(map.get(choice).icon), 0);
							contentV = iv;
						}else{
							TextView tv = new TextView(this);
							tv.setSingleLine();
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
							tv.setTextColor(ShopApp.getContext().getResources().getColorStateList(R.color.style_cell_text));
							tv.setText(choice);
							// The text copies its parent's state, so the color state list follows
							// the frame's enabled state.
							tv.setDuplicateParentStateEnabled(true);
							contentV = tv;
						}
						FrameLayout frame = new FrameLayout(this);
						// The tag holds the product id of this style value; the click handler
						// reads it to switch products.
						frame.setTag(map.get(choice).id);
						frame.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								String id = (String) v.getTag();
								if(id != null){
									// Replacing mId and restarting both loaders makes new loaders
									// that read the new id; initLoader would keep the old ones.
									// setFav updates the favorite button for the new id.
									mId = id;
									setFav();
									getLoaderManager().restartLoader(LOADER_DETAIL, null, DetailActivity.this);
									getLoaderManager().restartLoader(LOADER_COMMENT, null, mCommentLoaderCallbacks);
								}
							}
						});
						FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						flp.bottomMargin = cellPadding;
						flp.topMargin = cellPadding;
						flp.rightMargin = cellPadding;
						flp.leftMargin = cellPadding;
						flp.gravity = Gravity.CENTER;
						frame.setBackgroundResource(R.drawable.btn_style);
						frame.addView(contentV, flp);
						
						GridLayout.LayoutParams lp = new GridLayout.LayoutParams();						
						lp.setGravity(Gravity.CENTER);
						lp.width = cellW;
						lp.height = cellH;
						// Margins appear only between cells. Every column but the first gets a
						// left margin, every column but the last gets a right margin, and every
						// row after the first gets a top margin. For 3 columns, cell 3 gets right
						// and top margins only.
						if(pos%col != 0){
							lp.leftMargin = cellMargin;
						}
						if(pos%col != col - 1){
							lp.rightMargin = cellMargin;
						}
						if(pos > (col - 1)){
							lp.topMargin = cellMargin;							
						}
						choiceGridView.addView(frame, lp);						
						// The cell of the product being shown is disabled, so its frame and text
						// show the disabled state and tapping it does nothing.
						if(map.get(choice).id.equals(mId)){
							frame.setEnabled(false);
						}
						++pos;
					}
					mBuyInfoStyleContainer.addView(styleView);
				}
			}
			
			// Out of stock disables the button and changes its label.
			mBuyInfoAddCart.setEnabled(p.hasProduct());
			mBuyInfoAddCart.setText(p.hasProduct()?R.string.confimr_add_cart:R.string.stockout);
		}
	}
    
	@Override
	public void onLoaderReset(Loader<ProductDetailsLoader.Result> loader) {

	}
	
	private LoaderManager.LoaderCallbacks<CommentListLoader.Result> mCommentLoaderCallbacks = new LoaderManager.LoaderCallbacks<CommentListLoader.Result>() {

		@Override
		public Loader<CommentListLoader.Result> onCreateLoader(int id, Bundle arg1) {
			// Creates the comment loader only for LOADER_COMMENT, taking the product id from mId
			// at that moment.
			return id == LOADER_COMMENT ? new CommentListLoader(DetailActivity.this, mId) : null;
		}

		@Override
		public void onLoadFinished(Loader<CommentListLoader.Result> loader, CommentListLoader.Result result) {
			// An error or a null list leaves the comment views as they are. An empty list still
			// updates the count and the summary but hides the comment container.
			if (!result.isError() && result.mCommentInfoList != null) {
				mGeneralCommentInfo.setText(getString(R.string.xx_comments, result.mTotalCount));
				drawCommentSummaryViews(result.mSumInfo);
				if(result.mCommentInfoList.isEmpty()){
					mCommentContainer.setVisibility(View.GONE);
				}else {
					mCommentContainer.setVisibility(View.VISIBLE);
					mCommentTitle.setText(getString(R.string.xx_comments_title, result.mTotalCount));
					// drawTop10CommentItemViews clears mCommentsView first, so the see-all row is
					// added after it, at the end of the list.
					drawTop10CommentItemViews(result);
					drawSeeAllCommentView();
				}
			}

		}

		@Override
		public void onLoaderReset(Loader<CommentListLoader.Result> loader) {	
			
		}
		
	};
	
	
	/**
	 * Fills the first five ImageView children of ratebar for a grade capped at 5. With 3.5, stars
	 * 0-2 are lit, star 3 is half and star 4 is dark. With a whole grade such as 3, star 3 is
	 * dark, and with 5 all five are lit and the last step is skipped. isSmall picks the small or
	 * the mid-size drawables.
	 */
	public static void setRatebar(ViewGroup ratebar, float grade, boolean isSmall){
		grade = Math.min(grade, 5);
		int ig = (int) grade;
		for(int i=0; i<ig; ++i){
			((ImageView)ratebar.getChildAt(i)).setImageResource(isSmall ? R.drawable.star_light:R.drawable.star_mid_light);
		}
		for(int i=ig+1; i<5; ++i){
			((ImageView)ratebar.getChildAt(i)).setImageResource(isSmall ? R.drawable.star_dark:R.drawable.star_mid_dark);
		}
		if(ig < 5){
			((ImageView)ratebar.getChildAt(ig)).setImageResource(grade > ig ? (isSmall ? R.drawable.star_half : R.drawable.star_mid_half) : isSmall ? R.drawable.star_dark : R.drawable.star_mid_dark);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by comparing v with the stored view references.
		if(v == mBuyInfoAddCart){
			if(mProduct != null){
				if(!isOpenNetwork()){
                    ToastUtil.show(R.string.add_cart_failure);
                }
				// Combo products are skipped here; they go through ComboActivity from the "more"
				// button. A user who is not logged in is sent to login first.
				if(!mProduct.isChoiceCombo()){ // 非套餐商品
					if (!LoginManager.getInstance().hasLogin()) {
						gotoLogin();
					} else {
					    // The overlay is shown before the request and hidden in the add-cart
					    // onLoadFinished, on both success and failure.
					    mBuyInfoAddingCart.setVisibility(View.VISIBLE);
						// The first add goes through initLoader, whose onCreateLoader takes mId.
						// Later adds set the current id on the kept loader and restart it.
						if(mAddCartLoader == null){
							getLoaderManager().initLoader(LOADER_ADDCART, null, mAddCartLoaderCallbacks);
						}else{
							mAddCartLoader.setProductId(mId);
							getLoaderManager().restartLoader(LOADER_ADDCART, null, mAddCartLoaderCallbacks);
						}
					}
				}
			}
		}else if(v == mBuyInfoShare){
			mBuyInfoShare.setSelected(true);
			mShareCover.setVisibility(View.VISIBLE);
			
			// Three share text templates; nextInt(3) gives 0 to 2, matching the array indexes.
			final int[] str = {R.string.wb_share_text1,R.string.wb_share_text2,R.string.wb_share_text3};
			// The popup is built once and reused. Its callback closes the popup and the cover
			// before acting on the chosen item.
			if(mShareWindow == null){
				mShareWindow = SnsAlert.getPopupWindow(DetailActivity.this, new SnsAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						mBuyInfoShare.setSelected(false);
						mShareWindow.dismiss();
						mShareCover.setVisibility(View.GONE);
						if (whichButton == 0) { // 微博
							if(weibo == null){
								weibo = new Weibo(DetailActivity.this);
							}
							//加入随机数
							int num = new Random().nextInt(3);
							// Posts the product image with one randomly chosen text filled with
							// the product name and the share link. The progress dialog built by
							// setProgressDialog needs weibo, which exists by this point.
							weibo.sendWithRemoteImage(mProduct.getSupplyImage(), getString(str[num], mProduct.getProductName(),WEBURL_PRODUCT_VIEW + mWebID), setProgressDialog());	
		                } else if (whichButton == 1) { // 微信
		                	// Items 1 and 2 differ only in the final flag passed to sendWebToWX,
		                	// which is true for item 2. Both show a toast instead when the WX app
		                	// is not installed.
		                	if(wxAPI.isWXAppInstalled()){
			                	SendToWX.sendWebToWX(DetailActivity.this, wxAPI, null, 
			                			WEBURL_PRODUCT_VIEW +mWebID,getString(R.string.wx_share_title),mProduct.getProductName(),false);
		                	}else{
		                		ToastUtil.show(DetailActivity.this,getString(R.string.uninstall_wx));		                	
		                	}
		                } else if (whichButton == 2) { //微信朋友圈
		                    if(wxAPI.isWXAppInstalled()){
			                	 SendToWX.sendWebToWX(DetailActivity.this, wxAPI, null,
			                			 WEBURL_PRODUCT_VIEW +mWebID,getString(R.string.wx_share_title),mProduct.getProductName(),true);		                     
	                		 }else{
	                		 	ToastUtil.show(DetailActivity.this,getString(R.string.uninstall_wx));
	                		 }
		                }
					}
				});
			}
			mShareWindow.showAsDropDown(mBuyInfoShare);
				
		}else if(v == mBuyInfoFav){
			if (!LoginManager.getInstance().hasLogin()) {
				gotoLogin();
			} else {
				// FavUtil gets the opposite of the current state, then the button flips. The toast
				// reads the new state, so adding shows "added" and removing shows "deleted".
				FavUtil.changeFav(mId, !mBuyInfoFav.isSelected());
				mBuyInfoFav.setSelected(!mBuyInfoFav.isSelected() ? true : false);
				ToastUtil.show(mBuyInfoFav.isSelected() ? R.string.toast_added_favorite : R.string.toast_deleted_favorite);
			}
		}else if(v == mToCat){
			// The tag is the product set in onLoadFinished and is null before the first load. The
			// adapt id and name are passed only when exactly one adapt phone exists; otherwise
			// both are null.
			ProductDetailsInfo p = (ProductDetailsInfo) mToCat.getTag();
			if(p != null){
				String adaptId = null;
				String adaptName = null;
				LinkedHashMap<String, String> adaptPhone = p.getAdaptPhone();
				if(adaptPhone != null){
					int adaptPhoneSize = adaptPhone.size();
					if(adaptPhone != null && adaptPhoneSize > 0){
						if(adaptPhoneSize == 1){
							Map.Entry<String, String> entry = (Map.Entry<String, String>) adaptPhone.entrySet().toArray()[0];
							adaptId = entry.getKey();
							adaptName = entry.getValue();
						}
					}
				}
				ProductsActivity.launch(this, p.catId, p.catName, adaptId, adaptName);
			}
		}
	}
	
	private LoaderManager.LoaderCallbacks<AddCartLoader.Result> mAddCartLoaderCallbacks = new LoaderManager.LoaderCallbacks<AddCartLoader.Result>() {
		@Override
		public Loader<AddCartLoader.Result> onCreateLoader(int id, Bundle args) {
			AddCartLoader loader = null;
			if(id == LOADER_ADDCART){
				// The loader is also kept in mAddCartLoader so the next click can set a new
				// product id on it. Progress is shown in the buy panel's loading view.
				loader = mAddCartLoader= new AddCartLoader(DetailActivity.this);
				loader.setProgressNotifiable(mBuyInfoAddCartLoading);
				loader.setProductId(mId);
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<AddCartLoader.Result> loader,
				AddCartLoader.Result result) {
			// The loader is destroyed as soon as its result arrives, so every add-to-cart starts
			// from a new request.
			getLoaderManager().destroyLoader(LOADER_ADDCART);
			// A null isSuc counts as failure. On success the page scrolls to the top, and 500 ms
			// later the cart animation runs from mAnimStart to mAnimEnd, the cart count updates
			// and the overlay hides.
			if(result.isSuc != null && result.isSuc){
				((ScrollView)scrollView).smoothScrollTo(0, 0);
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						 new AddShoppingCartAnimation(DetailActivity.this, mAnimStart, mAnimEnd).setAnim();
						 updateShoppingCount();
						 mBuyInfoAddingCart.setVisibility(View.GONE);
					}
				},500);
			}else{
			    mBuyInfoAddingCart.setVisibility(View.GONE);
				ToastUtil.show(result.getErrorDesc());
			}
		}

		@Override
		public void onLoaderReset(Loader<AddCartLoader.Result> loader) {	
		}
	};
	
	/**
	 * Builds a quarter-size image of all loaded content images stacked top to bottom, and returns
	 * null when none have loaded. For images sized 1200x800 and 1000x600 the canvas is 300x350.
	 * The first is drawn at y 0 and the second at y 200. ARGB_4444 uses two bytes per pixel.
	 */
	private Bitmap getShareBitmap(){
		Bitmap canvasBmp = null;
		int count = mContentImgContainer.getChildCount();
		int height = 0;
		int width = 0;
		for(int i=0; i< count; ++i){
			MyContentImageView img = (MyContentImageView) mContentImgContainer.getChildAt(i);
			if(img.isLoaded){
				height += img.realHeight; // 高度 
				width = Math.max(width, img.realWidth);// 取最宽图片
			}
		}
		if(height != 0){
			canvasBmp = Bitmap.createBitmap(width/4, height/4, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(canvasBmp);
			int y = 0;  								// 起始位置
			for(int i=0; i < count; ++i){
				MyContentImageView img = (MyContentImageView) mContentImgContainer.getChildAt(i);
				if(img.isLoaded){
					img.setDrawingCacheEnabled(true);
					// The drawing cache may be null, for example for a view not yet drawn; such an
					// image is skipped and does not advance y.
					Bitmap bmp = img.getDrawingCache();
					if(bmp != null){
						Bitmap little = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/4,
				                bmp.getHeight()/4, false);
						canvas.drawBitmap(little,0,y, null);
						y += bmp.getHeight()/4;
					}
				}
			}
		}
		return canvasBmp;
	}
	
	/**
	 * Returns false after a toast when external storage is not mounted, and false when the
	 * directory or the stream cannot be created. Otherwise it returns the JPEG compress result at
	 * quality 100, or false if closing the stream fails.
	 */
	private boolean saveBimapFile(Bitmap bmp){
		boolean flag = false;
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			ToastUtil.show(R.string.toast_no_sdcard);
		}else{
			OutputStream stream;
			try {
				File dir = new File(Weibo.IMAGE_PATH);
				if(!dir.exists()){
					// mkdir creates only the last directory of the path. The file name is then
					// appended directly to Weibo.IMAGE_PATH with no separator added.
					dir.mkdir();
				}
				stream = new FileOutputStream(Weibo.IMAGE_PATH+ "sharetoweibo.jpg");
			}catch (Exception e) {
				return flag;
			}
			try {
				flag = bmp.compress(Bitmap.CompressFormat.JPEG,100, stream);
			} finally {
				try {
					stream.close();
				} catch (Exception e) {
					flag = false;
				}
			}
		}
		return flag;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 101 with RESULT_OK is handled, by scrolling back to the top.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			    case 101:
			    	((ScrollView)scrollView).smoothScrollTo(0, 0);
					break;
			}
		}
	}

	private void setFav(){
		// When favorite ids are not loaded yet, a callback is registered and loading starts. The
		// callback calls setFav again, and this time the else branch marks the button from the
		// loaded ids.
		if(FavUtil.favIds == null){
			FavUtil.setCallback(mFavLoadCallback);
			FavUtil.loadFavIds();
		}else{
			String comodityId = FavUtil.productIdToComodityId(mId);
			mBuyInfoFav.setSelected(FavUtil.favIds.contains(comodityId));
		}
	}
	
	private FavUtil.LoadCallback mFavLoadCallback = new FavUtil.LoadCallback(){
		@Override
		public void onLoadFinish() {
			// The callback unregisters itself, then moves to the UI thread because it touches
			// views.
			FavUtil.unsetCallback(this);
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					setFav();
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered here so a finished screen is not called back by a late favorite load.
		FavUtil.unsetCallback(mFavLoadCallback);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the sizes from onCreate using screenWidth and screenHeight as they stand
		// after super.onConfigurationChanged.
		contentView.getLayoutParams().width = (int) (screenWidth + BUY_INFO_WIDTH);
		mGeneralView.getLayoutParams().width = screenWidth;
		mPager.getLayoutParams().width = screenWidth;
		mPager.getLayoutParams().height = screenHeight;
		mBuyInfoView.getLayoutParams().height = screenHeight;
	}
	
	/**
	 * ProgressDialog
	 */
	private ProgressDialog setProgressDialog() {
		// The dialog is given the weibo instance and passed to sendWithRemoteImage; it cannot be
		// closed by touching outside it.
		ShareWeiboProgressDialog p = new ShareWeiboProgressDialog(this, weibo);
	    p.setCanceledOnTouchOutside(false);
	    p.setMessage(getString(R.string.share_progress_title));		
		return p;
	}
	
	/**
	 * Number of star levels. Index i of mGradeCount holds the count for i + 1 stars.
	 */
	private static final int COMMENT_DIFFERENT_RATTING_LENGTH = 5;
	
	private View mCommentSummaryRootView;
	
	private TextView mCommentSummaryViewGoodPercents;
	
	private ListView mCommentSummaryCountInfoListView;
	
	private CommentSummaryCountInfoAdapter mCommentSummaryCountInfoAdapter;
	
	private TagRowLayout mTagRowLayout;
	
	/**
	 * Labels from the last summary that had any, passed to CommentListActivity. A summary with no
	 * labels leaves the old list in place.
	 */
	private ArrayList<String> mCommentSummaryLabels;
	
	private void findCommentSummaryViews() {
		mCommentSummaryRootView = findViewById(R.id.comment_summary_view);
		// Hidden until drawCommentSummaryViews gets a summary with at least one rating.
		mCommentSummaryRootView.setVisibility(View.GONE);
		
		mCommentSummaryViewGoodPercents = (TextView) findViewById(R.id.comment_summary_view_good_percents);
		
		mCommentSummaryCountInfoListView = (ListView) findViewById(R.id.comment_summary_view_continfo_list);
		mCommentSummaryCountInfoAdapter = new CommentSummaryCountInfoAdapter(this);	
		mCommentSummaryCountInfoListView.setAdapter(mCommentSummaryCountInfoAdapter);
		
		mTagRowLayout = (TagRowLayout) findViewById(R.id.comment_summary_view_taglayout);
	
	}
	
	// 评论汇总信息
	private void drawCommentSummaryViews(CommentSumInfo info) {
		// A null summary or a total of 0 leaves the views unchanged, which also avoids dividing by
		// zero below.
		if (info != null && info.mTotalCount > 0) {
			mCommentSummaryRootView.setVisibility(View.VISIBLE);
			String person = ShopApp.getContext().getResources().getString(R.string.person);
			//评论汇总数据
			ArrayList<CommentSummaryCountInfo> commentSummaryCountInfos = new ArrayList<CommentSummaryCountInfo>(5);
			// Walks from 5 stars down so the 5-star row comes first. The percent is in tenths of a
			// percent: 37 of 200 gives 185.
			for (int i= COMMENT_DIFFERENT_RATTING_LENGTH-1;i >=0;i--) {
				CommentSummaryCountInfo summaryCountInfo = new CommentSummaryCountInfo();
				summaryCountInfo.mStarNum = i + 1;
				summaryCountInfo.mStarPercent = (int) (info.mGradeCount[i] * 1000.0f / info.mTotalCount);
				summaryCountInfo.mStarPersonConter = info.mGradeCount[i]+person;
				commentSummaryCountInfos.add(summaryCountInfo);
			}
			mCommentSummaryCountInfoAdapter.updateData(commentSummaryCountInfos);
			// Share of 5-star ratings. A whole number is shown without decimals, otherwise with
			// one: 150/200 gives "75" and 37/200 gives "18.5". Formatter uses the default locale.
			float s5Per = info.mGradeCount[COMMENT_DIFFERENT_RATTING_LENGTH-1] * 100.0f / info.mTotalCount;
			int s5PerI = (int) s5Per;
			mCommentSummaryViewGoodPercents.setText(s5Per == s5PerI ? String.valueOf(s5PerI) : (new Formatter().format("%.1f", s5Per).toString()));
			//标签数据
			mTagRowLayout.removeAllViews();
			if(info.mLabels != null && info.mLabels.size() > 0){
				mCommentSummaryLabels = info.mLabels;
				for (String tag : info.mLabels) {
					mTagRowLayout.addItem(tag);
				}
			}
			
		}
	}
	// 查看所有评论按钮
	private void drawSeeAllCommentView() {
		// Row appended below the comments that opens the full comment list.
		View seeAll = LayoutInflater.from(this).inflate(R.layout.comment_see_all, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				(int) ShopApp.getContext().getResources().getDimension(
						R.dimen.comment_see_all_height));
		lp.topMargin = (int) ShopApp.getContext().getResources().getDimension(
				R.dimen.comment_item_margin_top);
		mCommentsView.addView(seeAll, lp);
		seeAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Passes the rating stored as the ratebar's tag, or 5.0 when there is none. The
				// market price is passed only when it is visible and as null otherwise.
				if(mProduct!= null && mBuyInfoMarketPrice != null && mGenaralRatebar != null && mGeneralCommentInfo != null){
					Float rating = (Float) mGenaralRatebar.getTag();
					CommentListActivity.launch(DetailActivity.this,
							mProduct.getProductId(), mProduct.getSupplyImage().getFileUrl(), mProduct.getProductName(), mProduct.getProductPrice(),
							mBuyInfoMarketPrice.getVisibility() == View.GONE ? null : mBuyInfoMarketPrice.getText().toString(),
							mGeneralCommentInfo.getText().toString(), rating == null ? 5.0f : rating,
							mCommentSummaryLabels);
				}
			}
		});
	}
	
	// 绘制Top10评论
	private void drawTop10CommentItemViews(CommentListLoader.Result result) {
		// Clears the old rows and adds one row per comment the loader returned; the number of rows
		// depends only on that list.
		mCommentsView.removeAllViews();
		for (final CommentItemInfo data : result.mCommentInfoList) {
			View v = LayoutInflater.from(this).inflate(R.layout.comment_list_item1, null,false);
			// Tapping a row opens that comment's detail screen.
			v.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					CommentDetailActivity.launch(DetailActivity.this, data);
				}
			});
			
			CommentItemMultiImageView multiImageViewLayout = (CommentItemMultiImageView) v
					.findViewById(R.id.comment_list_item_multiimagelayout);
			ImageView avatar = (ImageView) v.findViewById(R.id.comment_list_item_userAvatar);
			TextView name = (TextView) v.findViewById(R.id.comment_list_item_username_textview);
			RatingBar ratebar = (RatingBar) v.findViewById(R.id.comment_list_item_ratingbar);
			TextView content = (TextView) v.findViewById(R.id.comment_list_item_content);
			TextView time = (TextView) v.findViewById(R.id.comment_list_item_addtime_from_tx);
			//up or down
			Button upBtn = (Button) v.findViewById(R.id.comment_list_item_identify_up_btn);
			Button downBtn = (Button) v.findViewById(R.id.comment_list_item_identify_down_btn);
			TextView replyCountTx = (TextView) v.findViewById(R.id.comment_list_item_replycount_tx);
			TextView replyContentTx = (TextView) v.findViewById(R.id.comment_list_item_replycontent_text);
			
			ImageLoader.getInstance().loadImage(avatar, data.userAvatar, R.drawable.avatar);
			name.setText(data.getUserName());
			ratebar.setRating(data.getAverageGrade());
			content.setText(data.getContent());
			time.setText(data.getAddTime());
			multiImageViewLayout.updateData(data.mProductImages);
			upBtn.setText(getString(R.string.comment_item_up_btn_string,data.mUpNum));
			downBtn.setText(getString(R.string.comment_item_down_btn_string,data.mDownNum));
			// Both buttons carry the comment as their tag; handleUpOrDownComment passes the button
			// to the task.
			upBtn.setTag(data);
			downBtn.setTag(data);
			upBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    handleUpOrDownComment((Button) v);
				}
			});
			downBtn.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
				    handleUpOrDownComment((Button) v);
				}
			});
			replyCountTx.setText(getString(R.string.comment_list_item_replycount_text,data.mReplyCount));
			String replyContent = data.getReplyContent();
			String replyContentShow = getString(R.string.comment_list_item_replycontent_text,replyContent);
			Spannable WordtoSpan = new SpannableString(replyContentShow);
			// Colors the first five characters of the formatted reply text.
			WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comment_list_item_replycontent_highline_textcolor)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			replyContentTx.setText(WordtoSpan);
			// The image strip shows only when the comment has product images, and the reply text
			// only when the reply is not empty.
			if(data.mProductImages != null && data.mProductImages.size() > 0){
				multiImageViewLayout.setVisibility(View.VISIBLE);
			} else {
				multiImageViewLayout.setVisibility(View.GONE);
			}
			if(data != null && !TextUtils.isEmpty(data.getReplyContent())){
				replyContentTx.setVisibility(View.VISIBLE);
			} else {	
				replyContentTx.setVisibility(View.GONE);
			}
			mCommentsView.addView(v);
		}
	}
	
	private void handleUpOrDownComment(Button v) {
        // A user who is not logged in is sent to login; otherwise the up/down task runs for the
        // tapped button.
        if (!LoginManager.getInstance().hasLogin()) {
            gotoLogin();
        } else {
            new CommentListActivity.UpDownTask(v).execute();
        } 
	}

	private boolean isOpenNetwork(){ //判断网络连接
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the result is false; otherwise it reports whether that network is
		// available.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if(info != null){
			return info.isAvailable();
		}
		return false;
	}
}
