/*
 * Holds one product comment, built from a server JSON object by valueOf or from a Parcel through
 * CREATOR. valueOf reads each field with the opt accessors, wraps the avatar and comment image
 * URLs in Image objects, and passes everything to the public constructor. writeToParcel and the
 * private Parcel constructor are a pair that must write and read the same fields in the same
 * order. mBottomLineVisibility is filled by neither JSON nor the public constructor; it comes only
 * from setBottomLineVisibility and is carried through the Parcel.
 */
package com.xiaomi.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentItemInfo implements Parcelable {
    public String mId;

    private String mUserName;

    private String mContent;

    private String mReplyContent;

    private float mAverageGrade;

    private String mAddTime;

    /**
     * Not read from JSON. It stays 0 until setBottomLineVisibility is called and is kept across
     * parceling.
     */
    private int mBottomLineVisibility;

    public Image userAvatar;

    /**
     * Can be null after valueOf, while the Parcel constructor always creates a list, so readers
     * should handle both.
     */
    public ArrayList<Image> mProductImages;

    public int mDownNum;
    public int mUpNum;
    public  int mReplyCount;

    public CommentItemInfo(String id, String userName, String content, float averageGrade,
                           String addTime, Image userAvatar, ArrayList<Image> productImages,
                           int upNum, int downNum, int replyCount, String replyContent) {
        mId = id;
        mUserName = userName;
        mContent = content;
        mAverageGrade = averageGrade;
        mAddTime = addTime;
        this.userAvatar = userAvatar;
        mProductImages = productImages;
        mUpNum = upNum;
        mDownNum = downNum;
        mReplyCount = replyCount;
        mReplyContent = replyContent;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getContent() {
        return mContent;
    }

    public String getAddTime() {
        return mAddTime;
    }

    public float getAverageGrade() {
        return mAverageGrade;
    }

    public int getBottomLineVisibility() {
        return mBottomLineVisibility;
    }

    public void setBottomLineVisibility(int bottomLineVisibility) {
        mBottomLineVisibility = bottomLineVisibility;
    }

    public String getReplyContent() {
        return mReplyContent;
    }

    public static CommentItemInfo valueOf(JSONObject jsonObject) {
        CommentItemInfo commentItemInfo = null;

        if (jsonObject != null) {
            String commentId = jsonObject.optString("comment_id");
            String userName = jsonObject.optString("user_name");
            String content = jsonObject.optString("comment_content");
            String replycontent = jsonObject.optString("reply_content");
            // optDouble gives NaN when "average_grade" is missing or not numeric, and the float
            // cast below keeps it as NaN.
            double grade = jsonObject.optDouble("average_grade");
            String addTime = jsonObject.optString("add_time");
            int userReplyNum = jsonObject.optInt("user_reply_num");
            int upNum = jsonObject.optInt("up_num");
            int downNum = jsonObject.optInt("down_num");

            // The avatar Image is created even when "user_avatar" is absent, since optString then
            // returns an empty string rather than null.
            Image userAvatar = new Image(jsonObject.optString("user_avatar"));

            // mProductImages
            JSONArray imagesArray = jsonObject.optJSONArray("comment_images");
            ArrayList<Image> images = null;
            // Images stay null for a missing or empty array. Otherwise the list is presized to the
            // array length; for example, three URLs give three Image objects in the same order.
            if (imagesArray != null && imagesArray.length() > 0) {
                int capacity = imagesArray.length();
                images = new ArrayList<Image>(capacity);
                for (int i = 0; i < imagesArray.length(); i++) {
                    String imageUrl = imagesArray.optString(i);
                    images.add(new Image(imageUrl));

                }

            }
            // userReplyNum is stored as mReplyCount. The constructor takes up before down, unlike
            // the JSON read order, so check argument positions when adding fields.
            commentItemInfo = new CommentItemInfo(commentId, userName, content, (float) grade,
                    addTime, userAvatar, images, upNum, downNum, userReplyNum, replycontent);
        }
        return commentItemInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in CommentItemInfo(Parcel) exactly. Adding,
        // removing or reordering a field on only one side shifts every field read after it.
        dest.writeString(mId);
        dest.writeString(mUserName);
        dest.writeString(mContent);
        dest.writeString(mReplyContent);
        dest.writeFloat(mAverageGrade);
        dest.writeString(mAddTime);
        dest.writeInt(mBottomLineVisibility);
        dest.writeInt(mUpNum);
        dest.writeInt(mDownNum);
        dest.writeInt(mReplyCount);
        dest.writeParcelable(userAvatar, 0);
        dest.writeTypedList(mProductImages);
    }

    public static final Parcelable.Creator<CommentItemInfo>
            CREATOR = new Parcelable.Creator<CommentItemInfo>() {

        @Override
        public CommentItemInfo createFromParcel(Parcel in) {
            return new CommentItemInfo(in);
        }

        @Override
        public CommentItemInfo[] newArray(int size) {
            return new CommentItemInfo[size];
        }
    };

    private CommentItemInfo(Parcel in) {
        mId = in.readString();
        mUserName = in.readString();
        mContent = in.readString();
        mReplyContent = in.readString();
        mAverageGrade = in.readFloat();
        mAddTime = in.readString();
        mBottomLineVisibility = in.readInt();
        mUpNum = in.readInt();
        mDownNum = in.readInt();
        mReplyCount = in.readInt();
        // Image's class loader is passed so the nested Parcelable can be resolved while reading.
        userAvatar = in.readParcelable(Image.class.getClassLoader());
        // A fresh list is needed because readTypedList fills an existing list using Image.CREATOR.
        mProductImages = new ArrayList<Image>();
        in.readTypedList(mProductImages, Image.CREATOR);
    }

    @Override
    public String toString() {
        return "CommentItemInfo{" +
                "mId='" + mId + '\'' +
                ", mUserName='" + mUserName + '\'' +
                ", mContent='" + mContent + '\'' +
                ", mReplyContent='" + mReplyContent + '\'' +
                ", mAverageGrade=" + mAverageGrade +
                ", mAddTime='" + mAddTime + '\'' +
                ", mBottomLineVisibility=" + mBottomLineVisibility +
                ", userAvatar=" + userAvatar +
                ", mProductImages=" + mProductImages +
                ", mDownNum=" + mDownNum +
                ", mUpNum=" + mUpNum +
                ", mReplyCount=" + mReplyCount +
                '}';
    }
}
