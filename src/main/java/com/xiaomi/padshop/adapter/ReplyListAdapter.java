/*
 * Binds comment reply rows with the avatar, user name, content and time from each
 * CommentReplyInfo. The reply button on a row passes that reply's id and user name to a listener
 * registered through setReplyClickLinstener, which must be set before any button is tapped.
 */
package com.xiaomi.padshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.model.CommentReplyInfo;

/**
 * 评论回复列表Adapter
 * 
 */
public class ReplyListAdapter extends BaseDataAdapter<CommentReplyInfo> {
    @SuppressWarnings("unused")
    private static final String TAG = "ReplyListAdapter";
    /**
     * Null until the setter is called; tapping a reply button before then throws
     * NullPointerException.
     */
    private IReplyItemClickLinstener mReplyClickLinstener;

    public ReplyListAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, CommentReplyInfo data, ViewGroup parent) {
        // The row is inflated with the parent's layout params but is not attached, so the list can
        // add it itself.
        return LayoutInflater.from(context).inflate(R.layout.listitem_comment_replyitem, parent, false);
    }

    @Override
    public void bindView(View view, final int position, final CommentReplyInfo data) {
        ImageView useravatarImg = (ImageView) view.findViewById(R.id.comment_reply_listitem_useravatar);
        TextView userNameTx = (TextView) view.findViewById(R.id.comment_reply_listitem_username_textview);
        TextView replyContent = (TextView) view.findViewById(R.id.comment_reply_listitem_content);
        TextView addTimeTx = (TextView) view.findViewById(R.id.comment_reply_listitem_addtime);
        Button replyBtn = (Button) view.findViewById(R.id.comment_reply_listitem_reply_btn);

        // No placeholder is given, so the image view shows nothing special while the avatar loads.
        ImageLoader.getInstance().loadImage(useravatarImg, data.mUserAvatar, null);
        userNameTx.setText(data.mUserName);
        replyContent.setText(data.mContent);
        addTimeTx.setText(data.mTime);
        // A new listener is created on each bind and captures that row's data, so a tap reports
        // the reply the row currently shows.
        replyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	mReplyClickLinstener.onReplyItemClick(data.mId, data.mUserName);
            }
        });
    }
    
    public void setReplyClickLinstener(IReplyItemClickLinstener replyClickLinstener) {
    	this.mReplyClickLinstener = replyClickLinstener;
    }
    
    /**
     * A callback receiving the tapped reply's id and user name, for example to start a reply
     * addressed to that user.
     */
    public interface IReplyItemClickLinstener {
    	void onReplyItemClick(String replyId, String userName);
    }

}
