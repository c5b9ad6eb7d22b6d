/*
 * Tests the review screen opened from the user centre's comment list: a review is first checked on
 * the device, then sent to the stub server, and on success the activity finishes with RESULT_OK
 * while the reviewed product leaves the list. submit fills the input and presses the header's
 * right button, which every case uses to send. The first test pauses and stops the user centre
 * while the review screen runs, then restarts it to deliver the result, following the lifecycle
 * order of returning from a started activity.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests run at 1280 by 800 dp in landscape, the same configuration as the other screen tests.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
public class WriteCommentActivityTest extends ShopTestCase {

    static void submit(WriteCommentActivity write, String text) {
        ((EditText) write.findViewById(R.id.input)).setText(text);
        write.headerRightBtn.performClick();
    }

    @Test
    public void aReviewIsAcceptedWithItsStarsAndItsProductLeavesTheListButFourCharactersAreRefused() throws Exception {
        DetailActivityTest.login();
        ActivityController<UserActivity> centre = UserActivityTest.start(R.string.user_option_comment);
        final UserActivity user = centre.get();
        UserActivityTest.rows(user, 3);
        assertEquals("Phone X1", text(UserActivityTest.row(user, 0), R.id.name));
        UserActivityTest.tap(user, 0);
        // The review screen is started for a result, so its intent is taken from the for-result
        // queue.
        Intent asked = shadowOf(user).getNextStartedActivityForResult().intent;
        centre.pause().stop();
        final WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, asked).setup().get();
        assertEquals("1999 yuan", text(write, R.id.price));
        JSONArray comments = server.data.getJSONArray("comments");
        int before = comments.size();

        // With only "Good" between the spaces, the text is refused before any request: the hint
        // shows and the screen stays open.
        submit(write, " Good ");
        assertTrue(write.findViewById(R.id.hint).isShown());
        assertFalse(write.isFinishing());

        ((RatingBar) write.findViewById(R.id.ratingBar)).setRating(4);
        submit(write, "Good phone");
        waitFor("the review", write::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
        // The stub server gains exactly one comment, holding product 1001, user 10001, the text
        // and the four stars as average_grade.
        assertEquals(before + 1, comments.size());
        JSONObject review = comments.getJSONObject(before);
        assertEquals("1001", review.getString("product_id"));
        assertEquals("10001", review.getString("user_id"));
        assertEquals("Good phone", review.getString("comment_content"));
        assertEquals(4, review.getIntValue("average_grade"));

        // The list is restarted, then given the result, then resumed, the order in which a
        // returning activity gets its result; the list then reloads to two rows, with the case
        // first.
        centre.restart().start();
        shadowOf(user).receiveResult(asked, Activity.RESULT_OK, null);
        centre.resume();
        UserActivityTest.rows(user, 2);
        assertEquals("Phone X1 Case", text(UserActivityTest.row(user, 0), R.id.name));
    }

    @Test
    public void aReviewTheServerRefusesShowsItsReasonAndStays() throws Exception {
        DetailActivityTest.login();
        final UserActivity user = UserActivityTest.open(R.string.user_option_comment);
        UserActivityTest.rows(user, 3);
        UserActivityTest.tap(user, 2);
        final WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class,
                shadowOf(user).getNextStartedActivityForResult().intent).setup().get();
        ((RatingBar) write.findViewById(R.id.ratingBar)).setRating(0);
        // Zero stars gets past the device's checks, but the stub server refuses the review; its
        // reason appears as a toast and the screen stays open.
        submit(write, "No stars for this one");
        waitFor("the reason", () -> "Rate it from 1 to 5 stars".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(write.isFinishing());

        ((RatingBar) write.findViewById(R.id.ratingBar)).setRating(5);
        submit(write, "Five stars after all");
        waitFor("the review", write::isFinishing);
        // The last stored comment is for product 1003, the product of the third row tapped above.
        assertEquals("1003", server.data.getJSONArray("comments").getJSONObject(server.data.getJSONArray("comments").size() - 1)
                .getString("product_id"));
    }
}
