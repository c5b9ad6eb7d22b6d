/*
 * Plain holder for one star level's number, percentage and person-count text, with a toString that
 * lists all three fields.
 */
package com.xiaomi.shop.model;

public class CommentSummaryCountInfo {

    public int mStarNum;
    public int mStarPercent;
    public String mStarPersonConter;

    @Override
    public String toString() {
        return "CommentSummaryCountInfo{" +
                "mStarNum=" + mStarNum +
                ", mStarPercent=" + mStarPercent +
                ", mStarPersonConter='" + mStarPersonConter + '\'' +
                '}';
    }
}
