/*
 * Loads the paged list of replies to one comment. The update task asks for one page of 10 replies
 * for the comment id. parseResult turns the response's data.list into CommentReplyInfo objects and
 * data.count into totalCount. merge then appends each new page after the pages already held.
 * Results are cached under a key built from a fixed prefix and the comment id.
 */
package com.xiaomi.shop.loader;

import android.content.Context;

import com.xiaomi.shop.model.CommentReplyInfo;
import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentReplyListLoader extends BasePageLoader<CommentReplyListLoader.Result> {

	private final int CACHE_VERION = 0;
	private final String CACHE_KEY = "comment_reply_list" + CACHE_VERION;
	private String mCommentId;
	
	public CommentReplyListLoader(Context context,String nCommentId) {
		super(context);
		mCommentId = nCommentId;
	}

	@Override
	protected CommentReplyListLoader.Result parseResult(JSONObject jsonObj, Result result) throws Exception {
		ArrayList<CommentReplyInfo> list = new ArrayList<CommentReplyInfo>();
		int total = 0;
		// When the response is not OK or has no data object, the passed result still gets an empty
		// list and a total of 0, replacing whatever it held.
		if (Tags.isJSONResultOK(jsonObj)) {
			JSONObject dataObject;
			dataObject = jsonObj.optJSONObject("data");
			if (dataObject != null) {
				// The count field is the server's total across all pages, not the size of this
				// page.
				total = dataObject.optInt("count");
				JSONArray jsonList = dataObject.optJSONArray("list");
				if (jsonList != null) {
					int length = jsonList.length();
					for (int i = 0; i < length; i++) {
						JSONObject data = jsonList.optJSONObject(i);
						// Null entries in the array are skipped, so the list can be shorter than
						// the array.
						if (data != null) {
							CommentReplyInfo info = CommentReplyInfo.valueOf(data);
							list.add(info);
						}
					}
				}
			} 
		}
		result.commentInfoList = list;
		result.totalCount = total;
		return result;
	}

	@Override
	protected Result getResultInstance() {
		return new Result();
	}

	@Override
	protected String getCacheKey() {
		// For comment id "42" this gives "comment_reply_list0_42", so each comment has its own
		// cache entry.
		return CACHE_KEY + "_" + mCommentId;
	}

	@Override
	protected BaseLoader<CommentReplyListLoader.Result>.UpdateTask getUpdateTask() {
		return new ReviewListUpdateTask();
	}
	
	
	private class ReviewListUpdateTask extends PageUpdateLTask {
		@Override
		protected int getPageSizeValue() {
			return 10;
		}

		@Override
		protected Request getRequest(int page) {
			Request request = new Request(HostManager.getNewCommentReplyList());
			request.addParam("comment_id",mCommentId);
			request.addParam("pageindex", String.valueOf(page));
			request.addParam("pagesize", String.valueOf(getPageSizeValue()));
			return request;
		}

		@Override
		protected Result merge(Result oldResult, Result newResult) {
			Result result = new Result();
			// When both results are null, an empty new Result is returned rather than null.
			if (newResult == null && oldResult == null) {
				
			} else {
				if (newResult == null) {
					result = oldResult;
				} else {
					if (oldResult == null) {
						result = newResult;
					} else {
						// Old entries come first and then new ones, so 10 held replies plus a new
						// page of 10 give 20 in page order; totalCount is taken from the newest
						// response.
						result.commentInfoList.addAll(oldResult.commentInfoList);
						result.commentInfoList.addAll(newResult.commentInfoList);
						result.totalCount = newResult.totalCount;
					}
				}
			}
			return result;
		}

	}
	
	public static final class Result extends BaseResult {
		public ArrayList<CommentReplyInfo> commentInfoList = new ArrayList<CommentReplyInfo>();
		public int totalCount = 0;
		@Override
		public BaseResult shallowClone() {
			Result res = new Result();
			// The clone shares the same list object, so items added through either Result show in
			// both.
			res.commentInfoList = commentInfoList;
			res.totalCount = totalCount;
			return res;
		}

		@Override
		public int getCount() {
			// This counts the replies loaded so far, not the server's totalCount.
			return commentInfoList == null ? 0 : commentInfoList.size();
		}
	}

}
