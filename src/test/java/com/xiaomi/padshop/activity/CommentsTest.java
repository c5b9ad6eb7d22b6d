/*
 * Tests the comment screens reached from product 1001: voting a comment up, the list header's
 * price and tag layout, and posting a reply. openList goes through the detail page the way a user
 * does. Each test then works on the first real row, whose position equals the list's header count.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;
import com.xiaomi.shop.model.CommentItemInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "w1280dp-h800dp-land")
public class CommentsTest extends ShopTestCase {

    /** The comment list, opened from the product's "see all" as the detail screen does. */
    static CommentListActivity openList() throws Exception {
        final DetailActivity product = DetailActivityTest.open("1001");
        final ViewGroup top = (ViewGroup) product.findViewById(R.id.commentsView);
        // More than one child means comments have loaded besides the last child, which is clicked
        // next.
        waitFor("the top comments", () -> top.getChildCount() > 1);
        top.getChildAt(top.getChildCount() - 1).performClick();
        final CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class,
                shadowOf(product).getNextStartedActivity()).setup().get();
        final ListView comments = (ListView) list.findViewById(R.id.list);
        // The adapter may still be null at first; a count above the header count means at least
        // one comment row exists.
        waitFor("the comments", () -> comments.getAdapter() != null
                && comments.getAdapter().getCount() > comments.getHeaderViewsCount());
        return list;
    }

    @Test
    public void anUpVoteRaisesTheCountAndASecondIsRefused() throws Exception {
        DetailActivityTest.login();
        CommentListActivity list = openList();
        ListView comments = (ListView) list.findViewById(R.id.list);
        // Adapter positions include header views, so the first comment sits at the header count.
        int first = comments.getHeaderViewsCount();
        assertEquals("50001", ((CommentItemInfo) comments.getAdapter().getItem(first)).mId);
        JSONObject seeded = find(server.data.getJSONArray("comments"), "comment_id", "50001");
        // This is the seeded comment's up_num before voting; the same server object is read again
        // afterwards to confirm it rose by one.
        int before = seeded.getIntValue("up_num");

        View row = comments.getAdapter().getView(first, null, comments);
        final Button up = (Button) row.findViewById(R.id.comment_list_item_identify_up_btn);
        up.performClick();
        waitFor("the vote", () -> up.getText().toString().equals(list.getString(R.string.comment_item_up_btn_string, before + 1)));
        assertEquals(before + 1, seeded.getIntValue("up_num"));

        up.performClick();
        // A second vote on the same comment is refused with a toast.
        waitFor("the refusal", () -> "You have already rated this comment".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theListsHeaderShowsTheStruckMarketPriceAndTagsFromItsLeftEdge() throws Exception {
        CommentListActivity list = openList();
        String marketPrice = list.getIntent().getStringExtra("productMarketPriceStr");
        // The market price text arrives as an intent extra and must reach the header unchanged.
        assertTrue(marketPrice.contains("2299"));
        assertEquals(marketPrice, text(list, R.id.marketPrice));
        ViewGroup tags = (ViewGroup) list.findViewById(R.id.comment_list_header_taglayout);
        assertTrue(tags.getTop() > 0 && tags.getChildCount() > 0);
        // The first tag sits exactly at the layout's top and left padding, so tags are placed from
        // the left edge with no extra offset.
        assertEquals(tags.getPaddingTop(), tags.getChildAt(0).getTop());
        assertEquals(tags.getPaddingLeft(), tags.getChildAt(0).getLeft());
    }

    @Test
    public void aReplyAppearsInTheCommentsReplyList() throws Exception {
        DetailActivityTest.login();
        CommentListActivity list = openList();
        ListView comments = (ListView) list.findViewById(R.id.list);
        int first = comments.getHeaderViewsCount();
        comments.getAdapter().getView(first, null, comments).performClick();
        final CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        final ListView replies = (ListView) detail.findViewById(R.id.comment_details_activity_listview);
        waitFor("the replies", () -> replies.getAdapter() != null
                && replies.getAdapter().getCount() - replies.getHeaderViewsCount() == 3);

        // The header's reply button comes first; the reply field and submit button are used after
        // it.
        detail.findViewById(R.id.comment_details_activity_listheader_reply_btn).performClick();
        ((EditText) detail.findViewById(R.id.comment_reply_layout_edittext)).setText("Thanks, very helpful");
        detail.findViewById(R.id.comment_reply_layout_submit_btn).performClick();
        waitFor("the thanks", () -> detail.getString(R.string.toast_comment_submit_suc).equals(ShadowToast.getTextOfLatestToast()));

        // A fresh activity built from the same intent loads the replies again, and with the new
        // reply there are four.
        CommentDetailActivity again = Robolectric.buildActivity(CommentDetailActivity.class, detail.getIntent()).setup().get();
        final ListView repliesNow = (ListView) again.findViewById(R.id.comment_details_activity_listview);
        waitFor("the new reply", () -> repliesNow.getAdapter().getCount() - repliesNow.getHeaderViewsCount() == 4);
    }
}
