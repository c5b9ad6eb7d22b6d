/*
 * Shows one product comment in a list header (author, time, text, rating, vote counts, an optional
 * highlighted reply, product images) above a list of replies that a loader fills, and lets a
 * logged-in user vote on the comment or post a reply. The comment arrives as a parcelable extra,
 * and onCreate must build the views, then read the extra, then start the loader, because drawing
 * needs the views and onCreateLoader needs the comment id. Vote clicks tag the button with the
 * shared comment object and run UpDownTask, which posts in the background and bumps that object's
 * count on success. Reply clicks from the header or from list items set mCurrentReplyId and open
 * the input panel, and submit sends that id through SubmitTask.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.adapter.ReplyListAdapter;
import com.xiaomi.shop.loader.CommentReplyListLoader;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.CommentItemInfo;
import com.xiaomi.shop.model.Image;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.widget.StretchyImageView;
import com.xiaomi.shop.xmsf.account.LoginManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class CommentDetailActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<CommentReplyListLoader.Result>, View.OnClickListener,
		ReplyListAdapter.IReplyItemClickLinstener {
	private static final String TAG = "CommentDetailActivity";
	/**
	 * Passed to initLoader and matched in onCreateLoader; any other id makes onCreateLoader return
	 * null.
	 */
	private static final int ID_COMMENT_REPLY_LIST_LOADER = 0;

	private CommentReplyListLoader mReplyListLoader;
	/**
	 * Key under which launch stores the comment and handleIntentExtra reads it back.
	 */
	private static final String EXTRA_COMMENT_INFO = "comment_item_info";

	private ListView mListView;
	private ReplyListAdapter mReplyListAdapter;
	private EmptyLoadingView mLoadingView;

	private CommentItemInfo mCurrentCommentItemInfo;

	private Button mCommentOwnerUpbtn;
	private Button mCommentOwnerDownBtn;
	private Button mCommentOwnerReplyBtn;
	private ImageView mCommentOwnerUseravatarImg;
	private TextView mCommentOwnerUsernameTx;
	private TextView mCommentOwnerAddtimeTx;
	private TextView mCommentOwnerContentTx;
	private TextView mCommentOwnerReplyContentTx;
	private RatingBar mCommentOwnerRatingBar;
	private LinearLayout mImagesContainerLayout;

	private View mReplyView;
	private EditText mCommentContentEdit;
	private Button mSubmitBtn;

	/**
	 * Holds the id sent as comment_id on submit. It starts as the comment's own id, and
	 * handleReplySomeone compares it with mCurrentCommentItemInfo.mId to pick the hint.
	 */
	private String mCurrentReplyId;// 可能回复楼主，也可能回复某人

	/**
	 * Set to true by UpDownTask after the server accepts a vote while this activity is still
	 * reachable.
	 */
	private boolean mHasChangedData;

	/**
	 * The comment travels as a parcelable extra, so this screen works on its own copy of the
	 * caller's object.
	 */
	public static void launch(Context context, CommentItemInfo commentDetailInfo) {
		Intent i = new Intent(context, CommentDetailActivity.class);
		i.putExtra(EXTRA_COMMENT_INFO, commentDetailInfo);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_details_activity);
		setupViews();
		handleIntentExtra();
		// Must follow handleIntentExtra, since onCreateLoader dereferences
		// mCurrentCommentItemInfo.mId.
		getLoaderManager().initLoader(ID_COMMENT_REPLY_LIST_LOADER, null, this);
	}

	@Override
	public Loader<CommentReplyListLoader.Result> onCreateLoader(int id, Bundle args) {
		Loader<CommentReplyListLoader.Result> loader = null;
		if (id == ID_COMMENT_REPLY_LIST_LOADER) {
			mReplyListLoader = new CommentReplyListLoader(this,
					mCurrentCommentItemInfo.mId);
			// The loader drives mLoadingView to show progress, and SubmitTask reuses the same
			// view.
			mReplyListLoader.setProgressNotifiable(mLoadingView);
			loader = mReplyListLoader;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<CommentReplyListLoader.Result> loader, CommentReplyListLoader.Result data) {
		// A result whose list is null leaves the adapter's current rows in place.
		if (mListView != null && mReplyListAdapter != null
				&& data.commentInfoList != null) {
			mReplyListAdapter.updateData(data.commentInfoList);
		}
	}

	@Override
	public void onLoaderReset(Loader<CommentReplyListLoader.Result> loader) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.comment_details_activity_listheader_identify_up_btn) {
			// The comment is attached as the button's tag because UpDownTask keeps only a weak
			// reference to the button and reads both the comment and the button id from it.
			v.setTag(mCurrentCommentItemInfo);
			handleUpOrDownComment((Button) v);
		} else if (id == R.id.comment_details_activity_listheader_identify_down_btn) {
			v.setTag(mCurrentCommentItemInfo);
			handleUpOrDownComment((Button) v);
		} else if (id == R.id.comment_details_activity_listheader_reply_btn) {
			// Passing the comment's own id makes handleReplySomeone treat this as a reply to the
			// comment owner.
			handleReplySomeone(mCurrentCommentItemInfo.mId,
					mCurrentCommentItemInfo.getUserName());
		} else if (id == R.id.comment_reply_layout_submit_btn) {
			handleSubmitReplyContent();
		}
	}

	private void setupViews() {
		mReplyListAdapter = new ReplyListAdapter(this);
		mReplyListAdapter.setReplyClickLinstener(this);
		mListView = (ListView) findViewById(R.id.comment_details_activity_listview);
		mLoadingView = (EmptyLoadingView) findViewById(R.id.loading);

		// The header is inflated without a parent so it can be added to the ListView. It is added
		// before setAdapter, which older platform versions require.
		View listHeaderView = LayoutInflater.from(this).inflate(
				R.layout.comment_details_activity_list_header, null, false);
		mImagesContainerLayout = (LinearLayout) listHeaderView
				.findViewById(R.id.comment_details_activity_listheader_images_container);

		mListView.addHeaderView(listHeaderView);
		mListView.setAdapter(mReplyListAdapter);

		mCommentOwnerUseravatarImg = (ImageView) listHeaderView
				.findViewById(R.id.comment_details_activity_listheader_userAvatar);
		mCommentOwnerUsernameTx = (TextView) listHeaderView
				.findViewById(R.id.comment_details_activity_listheader_username_textview);
		mCommentOwnerContentTx = (TextView) listHeaderView
				.findViewById(R.id.comment_details_activity_listheader_content);
		mCommentOwnerRatingBar = (RatingBar) listHeaderView
				.findViewById(R.id.comment_details_activity_listheader_ratingbar);
		mCommentOwnerAddtimeTx = (TextView) listHeaderView
				.findViewById(R.id.comment_details_activity_listheader_addtime_from_tx);
		mCommentOwnerUpbtn = (Button) listHeaderView
				.findViewById(R.id.comment_details_activity_listheader_identify_up_btn);
		mCommentOwnerDownBtn = (Button) listHeaderView
				.findViewById(R.id.comment_details_activity_listheader_identify_down_btn);
		mCommentOwnerReplyBtn = (Button) listHeaderView
				.findViewById(R.id.comment_details_activity_listheader_reply_btn);
		mCommentOwnerReplyContentTx = (TextView) listHeaderView
				.findViewById(R.id.comment_details_activity_listheader_replycontent_text);

		mReplyView = findViewById(R.id.comment_details_activity_reply_layout);
		// The reply panel stays hidden until handleReplySomeone picks a target.
		mReplyView.setVisibility(View.GONE);
		mCommentContentEdit = (EditText) mReplyView
				.findViewById(R.id.comment_reply_layout_edittext);
		mSubmitBtn = (Button) mReplyView
				.findViewById(R.id.comment_reply_layout_submit_btn);
		mSubmitBtn.setOnClickListener(this);
	}

	private void handleIntentExtra() {
		mCurrentCommentItemInfo = (CommentItemInfo) getIntent()
				.getParcelableExtra(EXTRA_COMMENT_INFO);
		// Replies default to the comment itself.
		mCurrentReplyId = mCurrentCommentItemInfo.mId;
		drawCommentOwnerUI();
		if (mCurrentCommentItemInfo != null
				&& mCurrentCommentItemInfo.mProductImages != null
				&& mCurrentCommentItemInfo.mProductImages.size() > 0) {
			drawProductImages(mCurrentCommentItemInfo.mProductImages);
		}
	}

	private void drawProductImages(ArrayList<Image> images) {
		// Each image gets its own full-width view with a 10dp top margin, converted to pixels by
		// screen density. For example, density 2.0 gives 20px. Views are appended to the container
		// and never removed here.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		float density = getResources().getDisplayMetrics().density;
		params.topMargin = (int) (10 * density);
		for (Image img : images) {
			StretchyImageView iv = new StretchyImageView(this);
			mImagesContainerLayout.addView(iv, params);
			ImageLoader.getInstance().loadImage(iv, img, null);
		}
	}

	private void drawCommentOwnerUI() {
		ImageLoader.getInstance().loadImage(mCommentOwnerUseravatarImg,
				mCurrentCommentItemInfo.userAvatar, null);
		mCommentOwnerUsernameTx.setText(mCurrentCommentItemInfo.getUserName());
		mCommentOwnerAddtimeTx.setText(mCurrentCommentItemInfo.getAddTime());
		mCommentOwnerContentTx.setText(mCurrentCommentItemInfo.getContent());
		mCommentOwnerRatingBar.setRating(mCurrentCommentItemInfo
				.getAverageGrade());
		// init button state
		mCommentOwnerUpbtn.setOnClickListener(this);
		mCommentOwnerDownBtn.setOnClickListener(this);
		mCommentOwnerReplyBtn.setOnClickListener(this);

		// These formats match the ones UpDownTask uses when it rewrites the labels after a vote.
		mCommentOwnerUpbtn
				.setText(getString(R.string.comment_item_up_btn_string,
						mCurrentCommentItemInfo.mUpNum));
		mCommentOwnerDownBtn.setText(getString(
				R.string.comment_item_down_btn_string,
				mCurrentCommentItemInfo.mDownNum));

		if (mCurrentCommentItemInfo != null
				&& !TextUtils.isEmpty(mCurrentCommentItemInfo
						.getReplyContent())) {
			String text = mCurrentCommentItemInfo.getReplyContent();
			String textShow = getString(
					R.string.comment_list_item_replycontent_text, text);

			// Colors the first five characters of the formatted reply string. The span is
			// exclusive at both ends, so text inserted at its edges is not colored.
			Spannable WordtoSpan = new SpannableString(textShow);
			WordtoSpan
					.setSpan(
							new ForegroundColorSpan(
									getResources()
											.getColor(
													R.color.comment_list_item_replycontent_highline_textcolor)),
							0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mCommentOwnerReplyContentTx.setText(WordtoSpan);
			mCommentOwnerReplyContentTx.setVisibility(View.VISIBLE);
		} else {
			mCommentOwnerReplyContentTx.setVisibility(View.GONE);
		}
	}

	private void handleUpOrDownComment(final Button btn) {
		// Without a login the user is sent to log in, and no request is made.
		if (!LoginManager.getInstance().hasLogin()) {
			gotoLogin();
		} else {
			new UpDownTask(btn, this).execute();
		}
	}

	/**
	 * Holds only weak references, so a pending request does not keep the button or the activity
	 * alive. Once either is gone, the task returns early or skips the update.
	 */
	private static class UpDownTask extends AsyncTask<Void, Void, Boolean> {
		private WeakReference<Button> mBtnRef;
		private String mErrorDesc;
		private WeakReference<CommentDetailActivity> mActivityReference;

		public UpDownTask(Button b, CommentDetailActivity ac) {
			mBtnRef = new WeakReference<Button>(b);
			mActivityReference = new WeakReference<CommentDetailActivity>(ac);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Button btn = mBtnRef.get();
			if (btn == null)
				return false;
			CommentItemInfo cItemInfo = (CommentItemInfo) btn.getTag();
			if (cItemInfo == null) {
				return false;
			}
			String host;
			// Any button other than the up button counts as a down vote.
			if (btn.getId() == R.id.comment_details_activity_listheader_identify_up_btn) {
				host = HostManager.getNewCommentUp();
			} else {
				host = HostManager.getNewCommentDown();
			}
			Request request = new Request(host);
			request.addParam("comment_id", cItemInfo.mId);
			String userId = LoginManager.getInstance().getUserId();
			request.addParam("user_id", userId);
			// A non-zero request status, or a null response, returns false with no description, so
			// the failure is silent.
			if (request.getStatus() == 0) {
				JSONObject resultJson = request.requestJSON();
				if (resultJson != null) {
					// Only a result of "ok" counts as success. Anything else keeps the server's
					// description for the failure toast.
					if (resultJson.optString("result").equals("ok")) {
						return true;
					} else
						mErrorDesc = resultJson.optString("description");
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				Button btn = mBtnRef.get();
				if (btn == null)
					return;
				CommentItemInfo cItemInfo = (CommentItemInfo) btn.getTag();
				if (cItemInfo == null)
					return;
				// The tagged object is the activity's mCurrentCommentItemInfo, so incrementing it
				// keeps the stored count in step with the label. For example, mUpNum 3 becomes 4
				// and the up label is re-formatted with 4. The count is raised locally, not
				// reloaded from the server.
				if (btn.getId() == R.id.comment_details_activity_listheader_identify_up_btn) {
					cItemInfo.mUpNum++;
					btn.setText(ShopApp
							.getContext()
							.getResources()
							.getString(R.string.comment_item_up_btn_string,
									cItemInfo.mUpNum));
				} else {
					cItemInfo.mDownNum++;
					btn.setText(ShopApp
							.getContext()
							.getResources()
							.getString(R.string.comment_item_down_btn_string,
									cItemInfo.mDownNum));
				}
				// Flags the activity so its changed state can be detected after a successful vote.
				if (mActivityReference != null) {
					CommentDetailActivity ac = mActivityReference.get();
					if (ac != null)
						ac.mHasChangedData = true;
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
	 * Posts reply text for a given comment id and, on success, resets the activity's input panel.
	 * It shows the shared loading view while the request runs.
	 */
	private static class SubmitTask extends AsyncTask<Void, Void, Boolean> {
		private String mContent;
		private String mCommentId;
		private String mDesc;
		private WeakReference<CommentDetailActivity> activityReference;

		public SubmitTask(String commentId, String content,
				CommentDetailActivity ac) {
			mCommentId = commentId;
			mContent = content;
			activityReference = new WeakReference<CommentDetailActivity>(ac);
		}

		@Override
		protected void onPreExecute() {
			if (activityReference != null) {
				CommentDetailActivity ac = activityReference.get();
				if (ac != null) {
					if (ac.mLoadingView != null)
						ac.mLoadingView.startLoading(true);
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String host = HostManager.getNewCommentReply();
			Request r = new Request(host);
			r.addParam("comment_id", mCommentId);
			r.addParam("content", mContent);
			String userId = LoginManager.getInstance().getUserId();
			r.addParam("user_id", userId);
			if (r.getStatus() == 0) {
				JSONObject respJson = r.requestJSON();
				if (respJson != null) {
					if ("ok".equals(respJson.optString("result"))) {
						// Success also fills mDesc, so both outcomes reach the user through the
						// same toast in onPostExecute.
						mDesc = ShopApp.getContext().getResources()
								.getString(R.string.toast_comment_submit_suc);
						return true;
					} else {
						mDesc = respJson.optString("description");
					}
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			CommentDetailActivity ac = null;
			if (activityReference != null) {
				ac = activityReference.get();
				if (ac != null) {
					if (ac.mLoadingView != null)
						ac.mLoadingView.stopLoading(true);
				}
			}

			// The panel is reset only on success. On failure the typed text stays for another try.
			if (success && ac != null) {
				if (ac.mCommentContentEdit != null)
					ac.resetInputDefault();
			}
			if (!TextUtils.isEmpty(mDesc))
				ToastUtil.show(mDesc);
		}
	}

	private void handleSubmitReplyContent() {
		// Trimmed text that is empty or only whitespace is ignored without any message.
		String replyContent = mCommentContentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(replyContent))
			return;
		// The keyboard is hidden before the request starts, so it does not cover the loading view.
		Utils.SoftInput.hide(this, mCommentContentEdit.getWindowToken());

		new SubmitTask(mCurrentReplyId, replyContent, this).execute();
	}

	private void handleReplySomeone(String replyId, String name) {
		if (!LoginManager.getInstance().hasLogin()) {
			gotoLogin();
		} else {
			// Later submits go to this target until another reply target is chosen.
			mCurrentReplyId = replyId;
			// Switching targets discards any unsent draft.
			mCommentContentEdit.setText("");
			String hint;
			// Matching the comment's own id means a reply to the owner, which uses a hint without
			// a name. Any other id puts the replier's name into the hint.
			if (replyId.equals(mCurrentCommentItemInfo.mId)) {
				hint = getString(R.string.comment_reply_owner);
			} else {
				hint = getString(R.string.comment_reply_xx, name);
			}
			mCommentContentEdit.setHint(hint);
			mCommentContentEdit.requestFocus();

			// The panel is shown, if hidden, before the keyboard is raised for the focused field.
			if (mReplyView.getVisibility() == View.GONE)
				mReplyView.setVisibility(View.VISIBLE);
			Utils.SoftInput.show(this, mCommentContentEdit);
		}
	}

	@Override
	public void onReplyItemClick(String replyId, String name) {
		handleReplySomeone(replyId, name);
	}

	/**
	 * Leaves mCurrentReplyId unchanged. The panel only reappears through handleReplySomeone, which
	 * sets that id again.
	 */
	private void resetInputDefault() {
		mReplyView.setVisibility(View.GONE);
		mCommentContentEdit.setText("");
		mCommentContentEdit
				.setHint(getString(R.string.reply_comment_edit_default_hint));
	}
}
