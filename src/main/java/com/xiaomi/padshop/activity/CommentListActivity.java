/*
 * Shows the comments for one product: a header filled from intent extras (image, name, prices,
 * rating, summary text, tag labels) sits above a paged ListView of comments supplied by a
 * CommentListLoader. onCreate must call setupViews before handleIntentExtra, because the second
 * fills views inside the header the first inflates. Both must run before initLoader, because
 * onCreateLoader reads mId and mLoading. The sort radio group and PageScrollListener both drive
 * the same loader through mCommentsLoader. Up and down buttons on each row go through
 * handleUpOrDownComment, which either sends the user to login or starts an UpDownTask that raises
 * the shown count when the server answers "ok".
 */
package com.xiaomi.padshop.activity;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.CommentListLoader;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.CommentItemInfo;
import com.xiaomi.shop.model.Image;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.widget.CommentItemMultiImageView;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.widget.PageScrollListener;
import com.xiaomi.shop.widget.TagRowLayout;
import com.xiaomi.shop.xmsf.account.LoginManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The activity is the callback object for its own comment loader, so loaded pages arrive in
 * onLoadFinished below.
 */
public class CommentListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<CommentListLoader.Result> {

    private static final String TAG = "CommentListActivity"; 
    /**
     * Intent extra keys shared by launch and handleIntentExtra; each value must be written and
     * read under the same key.
     */
    private static final String EXTRA_PRODUCTID_RATING = "rating";
    private static final String EXTRA_PRODUCT_IMGURL = "productImgUrl"; 
    private static final String EXTRA_PRODUCT_NAME = "productName";
    private static final String EXTRA_PRODUCT_ID = "id";
    private static final String EXTRA_PRODUCTID_PRICE = "productPrice";  
    private static final String EXTRA_PRODUCTID_MARKETPRICE = "productMarketPriceStr";
    private static final String EXTRA_PRODUCTID_GENERALCOMMENTINFO = "generalCommentInfoStr";
    private static final String EXTRA_PRODUCTID_LABELS = "labels";
    
    /**
     * The rows are built by the anonymous adapter in setupViews, and the data is replaced from
     * onLoadFinished.
     */
    private BaseDataAdapter<CommentItemInfo> mAdapter;
    private ListView mList;
    /**
     * Inflated without a parent and added as the list header before setAdapter; handleIntentExtra
     * looks up its child views, so it must exist first.
     */
    private View mListHeader;
    private EmptyLoadingView mLoading;
    
    /**
     * Product id read from the intent in handleIntentExtra and handed to CommentListLoader in
     * onCreateLoader, so it must be set before initLoader runs.
     */
    private String mId;
    
    /**
     * Packs every argument into the extras under the keys above. rating goes in as a float and
     * labels as a string list, so null labels or a null market price reach handleIntentExtra,
     * which handles both.
     */
    public static void launch(BaseActivity activity, String pId, String productImgUrl, String pName, 
        String productPrice, String productMarketPriceStr, String generalCommentInfoStr, float rating, ArrayList<String> labels) {
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putExtra(EXTRA_PRODUCT_ID, pId);
        intent.putExtra(EXTRA_PRODUCT_IMGURL, productImgUrl);
        intent.putExtra(EXTRA_PRODUCT_NAME, pName);
        intent.putExtra(EXTRA_PRODUCTID_PRICE, productPrice);
        intent.putExtra(EXTRA_PRODUCTID_MARKETPRICE, productMarketPriceStr);
        intent.putExtra(EXTRA_PRODUCTID_GENERALCOMMENTINFO, generalCommentInfoStr);
        intent.putExtra(EXTRA_PRODUCTID_RATING, rating);
        intent.putStringArrayListExtra(EXTRA_PRODUCTID_LABELS, labels);
        activity.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_list_activity);
        setupViews();
        handleIntentExtra();
        // Called last because onCreateLoader may run during this call and reads mId and mLoading.
        // mLoading is assigned at the end of setupViews.
        getLoaderManager().initLoader(LOADER_LIST, null, this);
    }
    
    private void handleIntentExtra() {
        Intent intent = getIntent();
        
        ImageView img = (ImageView) mListHeader.findViewById(R.id.img);
        TextView name = (TextView) mListHeader.findViewById(R.id.name);
        TextView price = (TextView) mListHeader.findViewById(R.id.price);
        TextView marketPrice = (TextView) mListHeader.findViewById(R.id.marketPrice);
        TextView commentInfo = (TextView) mListHeader.findViewById(R.id.commentInfo);
        TagRowLayout tagRowLayout = (TagRowLayout) mListHeader.findViewById(R.id.comment_list_header_taglayout);
        // Draws the market price with a strike-through line so it reads as the old price next to
        // the current one.
        marketPrice.getPaint().setStrikeThruText(true);
        
        mId = intent.getStringExtra(EXTRA_PRODUCT_ID);
        String marketPriceStr = intent.getStringExtra(EXTRA_PRODUCTID_MARKETPRICE);
        
        name.getPaint().setFakeBoldText(true);
        name.setText(intent.getStringExtra(EXTRA_PRODUCT_NAME));
        price.setText(intent.getStringExtra(EXTRA_PRODUCTID_PRICE));
        ImageLoader.getInstance().loadImage(img, new Image(intent.getStringExtra(EXTRA_PRODUCT_IMGURL)), 0);
        marketPrice.setText(marketPriceStr);
        // Only a missing extra (null) hides the market price; an empty string still leaves the
        // view visible.
        marketPrice.setVisibility((null == marketPriceStr) ? View.GONE : View.VISIBLE);
        commentInfo.setText(intent.getStringExtra(EXTRA_PRODUCTID_GENERALCOMMENTINFO));
        ViewGroup ratebar = (ViewGroup) mListHeader.findViewById(R.id.ratebar);
        // When the extra is absent the rating defaults to 5.0. The stars are drawn by
        // DetailActivity.setRatebar.
        DetailActivity.setRatebar(ratebar, intent.getFloatExtra(EXTRA_PRODUCTID_RATING, 5.0f), true);
        
        ArrayList<String> labels = intent.getStringArrayListExtra(EXTRA_PRODUCTID_LABELS);
        // Tags are replaced only when at least one label arrived; with null or an empty list the
        // tag layout keeps the children it already has.
        if(labels != null && labels.size() > 0) {
            tagRowLayout.removeAllViews();
            for (String tag : labels) {  
                tagRowLayout.addItem(tag);
            }
        }
    }
    
    private void setupViews() {
        mList = (ListView) findViewById(R.id.list);
        
        mList.setOnScrollListener(mOnScrollListener);
        
        mListHeader = LayoutInflater.from(this).inflate(R.layout.comment_list_header, null);
        
        RadioGroup commentSortTypeGroup = (RadioGroup) mListHeader.findViewById(R.id.comment_list_header_radiogroup);
        // The "useful" sort is checked before the listener is attached, so this initial check does
        // not trigger a reload.
        commentSortTypeGroup.check(R.id.comment_list_header_sorttype_useful);
        commentSortTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice sets the loader's sortType ("1" for useful, "0" for latest), resets
                // paging to page 1 and forces a reload. This depends on mCommentsLoader having
                // been created in onCreateLoader.
                if (checkedId == R.id.comment_list_header_sorttype_useful) {
                    mCommentsLoader.sortType = "1";
                    mCommentsLoader.setPage(1);
                    mCommentsLoader.forceLoad();
                } else if (checkedId == R.id.comment_list_header_sorttype_latest) {
                    mCommentsLoader.sortType = "0";
                    mCommentsLoader.setPage(1);
                    mCommentsLoader.forceLoad();
                }
                
            }
        });
        
        // newView always inflates a fresh row. bindView sets every field on each call, so a reused
        // row never shows values from the item it held before.
        mAdapter = new BaseDataAdapter<CommentItemInfo>(this) {
            @Override
            public View newView(Context context, final CommentItemInfo data, ViewGroup parent) {
                View v = LayoutInflater.from(CommentListActivity.this).inflate(R.layout.comment_list_item1, null);
                return v;
            }

            @Override
            public void bindView(View v, int position, final CommentItemInfo data) {
                // The listener is replaced on every bind, so the captured data always matches the
                // item now shown in this row.
                v.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        CommentDetailActivity.launch(CommentListActivity.this, data);
                    }
                });
                CommentItemMultiImageView multiImageViewLayout = (CommentItemMultiImageView) v.findViewById(R.id.comment_list_item_multiimagelayout);
                
                ImageView avatar = (ImageView) v.findViewById(R.id.comment_list_item_userAvatar);
                TextView name = (TextView) v.findViewById(R.id.comment_list_item_username_textview);
                RatingBar ratebar = (RatingBar) v.findViewById(R.id.comment_list_item_ratingbar);
                TextView content = (TextView) v.findViewById(R.id.comment_list_item_content);
                TextView time = (TextView) v.findViewById(R.id.comment_list_item_addtime_from_tx);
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
                
                upBtn.setText(getString(R.string.comment_item_up_btn_string, data.mUpNum));
                downBtn.setText(getString(R.string.comment_item_down_btn_string, data.mDownNum));
                // Each vote button is tagged with its item. UpDownTask reads the tag when it is
                // constructed and compares it again in onPostExecute to see whether the row has
                // since been rebound to another comment.
                upBtn.setTag(data);
                downBtn.setTag(data);
                replyCountTx.setText(getString(R.string.comment_list_item_replycount_text, data.mReplyCount));
                // Both buttons share one handler; UpDownTask tells up from down by the button id.
                upBtn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        handleUpOrDownComment((Button)v); 
                    } 
                });
                downBtn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        handleUpOrDownComment((Button)v); 
                    }  
                });
                
                String replyContent = data.getReplyContent();
                String replyContentShow = getString(R.string.comment_list_item_replycontent_text, replyContent);
                Spannable WordtoSpan = new SpannableString(replyContentShow); 
                // Colors characters 0 to 4 of the formatted text. The range is fixed and does not
                // depend on the length of replyContent.
                WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comment_list_item_replycontent_highline_textcolor)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
                replyContentTx.setText(WordtoSpan);     
                
                // The image grid is shown only when the comment has at least one product image.
                if(data.mProductImages != null && data.mProductImages.size() >0) {
                    multiImageViewLayout.setVisibility(View.VISIBLE);
                } else {
                    multiImageViewLayout.setVisibility(View.GONE);
                }
                
                // The reply line is shown only when the reply text is non-empty; otherwise the
                // formatted prefix is hidden as well.
                if(data != null && !TextUtils.isEmpty(data.getReplyContent())) {
                    replyContentTx.setVisibility(View.VISIBLE);
                } else {
                    replyContentTx.setVisibility(View.GONE);
                }
            }
        };
        // addHeaderView is called before setAdapter, because older ListView versions reject
        // headers added after an adapter is set.
        mList.addHeaderView(mListHeader);
        mList.setAdapter(mAdapter);
        mLoading = (EmptyLoadingView) findViewById(R.id.loading);
    }

    
    /**
     * When the user is not logged in, no vote is sent and the user is taken to login. Otherwise
     * each click starts its own task.
     */
    private void handleUpOrDownComment(Button v) {
        if(!LoginManager.getInstance().hasLogin()) {
            gotoLogin();
        } else {
            new UpDownTask(v).execute();
        }
    }
    
    private CommentListLoader mCommentsLoader;
    public static int LOADER_LIST = 0;
    /**
     * The task is static and holds the button only through a WeakReference, so a row that is gone
     * can be collected while the request runs. It recognizes up buttons from both the list rows
     * and the comment detail header.
     */
    public static class UpDownTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<Button> mBtnRef;
        private String mErrorDesc;
        private CommentItemInfo mData;

        public UpDownTask(Button btn) {
            mBtnRef = new WeakReference<Button>(btn);
            // The item is read from the tag here, on the UI thread, when the task is created,
            // before the row can be rebound.
            mData = (CommentItemInfo) btn.getTag();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The task returns false without a request when the button has been collected or no
            // item was tagged.
            Button btn = mBtnRef.get();
            if (btn == null) {
                return false;
            }
            CommentItemInfo data = mData;
            if (data == null) {
                return false;
            }

            // Only the two up-button ids count as up; any other id sends a down vote.
            boolean isUp = btn.getId() == R.id.comment_details_activity_listheader_identify_up_btn
                    || btn.getId() == R.id.comment_list_item_identify_up_btn;
            Request r = new Request(isUp ? HostManager.getNewCommentUp() : HostManager.getNewCommentDown());
            r.addParam("comment_id", data.mId);
            r.addParam("user_id", LoginManager.getInstance().getUserId());
            // A request is made only when the status is 0. Success requires "result" to equal
            // "ok"; any other result stores "description" for the toast. A null JSON or a nonzero
            // status fails with no message.
            if (r.getStatus() == 0) {
                JSONObject json = r.requestJSON();
                if (json != null) {
                    if (json.optString("result").equals("ok")) {
                        return true;
                    } else {
                        mErrorDesc = json.optString("description");
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Button btn = mBtnRef.get();
                if (btn != null) {
                    CommentItemInfo data = mData;
                    if (data != null) {
                        if(btn.getId() == R.id.comment_list_item_identify_up_btn
                                || btn.getId() == R.id.comment_details_activity_listheader_identify_up_btn) {
                            // The count is raised on the shared item, so a later rebind also shows
                            // it. The button text changes only if the button is still tagged with
                            // this item, which leaves a recycled row showing another comment
                            // untouched.
                            data.mUpNum++;
                            if (btn.getTag() == data) {
                                btn.setText(ShopApp.getContext().getResources().getString(
                                        R.string.comment_item_up_btn_string, data.mUpNum));
                            }
                        } else {
                            data.mDownNum++;
                            if (btn.getTag() == data) {
                                btn.setText(ShopApp.getContext().getResources().getString(
                                        R.string.comment_item_down_btn_string, data.mDownNum));
                            }
                        }
                    }
                }
            } else {
                // A failure toast appears only when the server supplied a description.
                if (!TextUtils.isEmpty(mErrorDesc)) {
                    ToastUtil.show(mErrorDesc);
                }
            }
        }
    }

    /**
     * The next page is requested only when the loader exists, is idle and reports another page, so
     * repeated scroll callbacks do not start overlapping loads.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new PageScrollListener(new Runnable() {
        @Override
        public void run() {
            if(mCommentsLoader != null && !mCommentsLoader.isLoading() && mCommentsLoader.hasNextPage()) {
                mCommentsLoader.forceLoad();
            }
        }
    });
    
    @Override
    public Loader<CommentListLoader.Result> onCreateLoader(int id, Bundle args) {
        Loader<CommentListLoader.Result> loader = null;
        // Only LOADER_LIST yields a loader; any other id returns null. The reference is kept for
        // sorting and paging, and progress is shown in mLoading.
        if(id == LOADER_LIST) {
            mCommentsLoader = new CommentListLoader(CommentListActivity.this, mId);
            mCommentsLoader.setProgressNotifiable(mLoading);
            loader = mCommentsLoader;
        } 
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<CommentListLoader.Result> loader, CommentListLoader.Result result) {
        // Error results and null lists leave the shown comments unchanged; otherwise the loader's
        // list replaces the adapter data.
        if(!result.isError() && result.mCommentInfoList != null) {
            mAdapter.updateData(result.mCommentInfoList);
        }
    }

    @Override
    public void onLoaderReset(Loader<CommentListLoader.Result> loader) {
    }
}
