/*
 * Holds one reply to a comment, built from a server JSON object by valueOf or restored from a
 * Parcel through CREATOR. Every field is public and read with optString, so a missing key leaves
 * an empty string rather than null.
 */
package com.xiaomi.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CommentReplyInfo implements Parcelable {
    public String mId;
    public String mUserName;
    public Image mUserAvatar;
    public String mContent;
    public String mTime;
    public String mParentName;

    /**
     * Used by valueOf, which then assigns each public field directly.
     */
    public CommentReplyInfo() {

    }

    /**
     * Expects a non-null object and returns a new instance on each call.
     */
    public static CommentReplyInfo valueOf(JSONObject jsonObject) {
        CommentReplyInfo commentReplyInfo = new CommentReplyInfo();
        commentReplyInfo.mId = jsonObject.optString("reply_id");
        commentReplyInfo.mUserName = jsonObject.optString("user_name");
        // An Image is always created from "user_avatar", even when the key is absent.
        commentReplyInfo.mUserAvatar = new Image(jsonObject.optString("user_avatar"));
        commentReplyInfo.mContent = jsonObject.optString("reply_content");
        commentReplyInfo.mTime = jsonObject.optString("reply_time");
        commentReplyInfo.mParentName = jsonObject.optString("parent_name");
        return commentReplyInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order CommentReplyInfo(Parcel) reads them, with the avatar
        // third, so both sides must change together.
        dest.writeString(mId);
        dest.writeString(mUserName);
        dest.writeParcelable(mUserAvatar, 0);
        dest.writeString(mContent);
        dest.writeString(mTime);
        dest.writeString(mParentName);
    }

    public static final Creator<CommentReplyInfo>
            CREATOR = new Creator<CommentReplyInfo>() {

        @Override
        public CommentReplyInfo createFromParcel(Parcel in) {
            return new CommentReplyInfo(in);
        }

        @Override
        public CommentReplyInfo[] newArray(int size) {
            return new CommentReplyInfo[size];
        }
    };

    private CommentReplyInfo(Parcel in) {
        mId = in.readString();
        mUserName = in.readString();
        // The Image class loader lets the avatar Parcelable be resolved during reading.
        mUserAvatar = in.readParcelable(Image.class.getClassLoader());
        mContent = in.readString();
        mTime = in.readString();
        mParentName = in.readString();
    }

    @Override
    public String toString() {
        return "CommentReplyInfo{" +
                "mId='" + mId + '\'' +
                ", mUserName='" + mUserName + '\'' +
                ", mUserAvatar=" + mUserAvatar +
                ", mContent='" + mContent + '\'' +
                ", mTime='" + mTime + '\'' +
                ", mParentName='" + mParentName + '\'' +
                '}';
    }
}
