/*
 * Summarises a product's comments from a JSON object: the total count, one count per star grade,
 * and a list of non-empty text labels.
 */
package com.xiaomi.shop.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentSumInfo {
    public int mTotalCount;

    /**
     * Index i holds the count for i + 1 stars, so index 0 is one star and index 4 is five stars.
     */
    public int[] mGradeCount = new int[5];

    public ArrayList<String> mLabels;

    public static CommentSumInfo valueOf(JSONObject jsonObject) {
        CommentSumInfo commentSumInfo = new CommentSumInfo();
        commentSumInfo.mTotalCount = jsonObject.optInt("comments_total");
        commentSumInfo.mGradeCount[0] = jsonObject.optInt("one_star");
        commentSumInfo.mGradeCount[1] = jsonObject.optInt("two_star");
        commentSumInfo.mGradeCount[2] = jsonObject.optInt("three_star");
        commentSumInfo.mGradeCount[3] = jsonObject.optInt("four_star");
        commentSumInfo.mGradeCount[4] = jsonObject.optInt("five_star");

        commentSumInfo.mLabels = new ArrayList<String>();
        JSONArray labelsArray = jsonObject.optJSONArray("comment_labels");
        // Each entry of "comment_labels" is itself an array, and only its third element is used.
        // Entries with fewer than three elements, and empty labels, are skipped; for example, a
        // three-element entry ending in "Fast delivery" adds that string.
        for (int i = 0; labelsArray != null && i < labelsArray.length(); i++) {
            JSONArray labelArray = labelsArray.optJSONArray(i);
            if (labelArray != null && labelArray.length() > 2) {
                String label = labelArray.optString(2);
                if (!TextUtils.isEmpty(label)) {
                    commentSumInfo.mLabels.add(label);
                }
            }
        }
        return commentSumInfo;
    }
}
