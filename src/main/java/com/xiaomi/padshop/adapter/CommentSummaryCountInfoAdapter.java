/*
 * Binds one row per star level of a product's comment summary: a star rating, a progress bar for
 * that level's share, and the count of people who gave it.
 */
package com.xiaomi.padshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop.adapter.BaseDataAdapter;
import com.xiaomi.shop.model.CommentSummaryCountInfo;

public class CommentSummaryCountInfoAdapter extends
        BaseDataAdapter<CommentSummaryCountInfo> {

    public CommentSummaryCountInfoAdapter(Context cxt) {
        super(cxt);
    }

    @Override
    public View newView(Context cxt, CommentSummaryCountInfo data, ViewGroup vg) {
        // Inflated against the parent without attaching, so the row gets the list's layout params
        // and the adapter still returns it unattached.
        return LayoutInflater.from(cxt).inflate(
                R.layout.listitem_comment_summary_countinfo, vg, false);
    }

    @Override
    public void bindView(View view, int position, CommentSummaryCountInfo data) {
        RatingBar bar = (RatingBar)view.findViewById(R.id.comment_summary_listitem_ratingbar);
        ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.comment_summary_listitem_progressbar);
        TextView personCounter = (TextView)view.findViewById(R.id.comment_summary_listitem_starpersoncount_tx);
        bar.setRating(data.mStarNum);
        progressBar.setProgress(data.mStarPercent);
        personCounter.setText(data.mStarPersonConter);
    }
}
