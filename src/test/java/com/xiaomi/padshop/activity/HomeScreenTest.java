/*
 * Tests the launch screen and the home screen: the launcher hands over to MainActivity, whose
 * contentView gets one child per server section, each with a GridLayout of cells tagged with their
 * ImageCell. openHome returns once at least one section has been added. The cell helper then finds
 * a cell by product id, keyword or link, so tests can click it or check its layout params. Other
 * tests break and restore the server, or run the delayed user-info upload.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.xiaomi.ScreenPicture;
import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;
import com.xiaomi.padshop.model.ImageCell;
import com.xiaomi.shop.db.DBContract;
import com.xiaomi.shop.xmsf.account.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@Config(qualifiers = "w1280dp-h800dp-land")
public class HomeScreenTest extends ShopTestCase {

    public static MainActivity openHome() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("home sections", () -> ((ViewGroup) main.contentView).getChildCount() > 0);
        return main;
    }

    /** The home cell whose product id, keyword or link is the given one. */
    static View cell(MainActivity main, String key) {
        ViewGroup sections = (ViewGroup) main.contentView;
        for (int s = 0; s < sections.getChildCount(); s++) {
            GridLayout cells = (GridLayout) sections.getChildAt(s).findViewById(R.id.cells);
            for (int c = 0; c < cells.getChildCount(); c++) {
                ImageCell cell = (ImageCell) cells.getChildAt(c).getTag();
                // Any of the three keys may match; key.equals tolerates null fields, but urlLink
                // is dereferenced for each cell checked, so every cell the search reaches needs
                // one.
                if (key.equals(cell.productId) || key.equals(cell.keyword) || key.equals(cell.urlLink.url)) {
                    return cells.getChildAt(c);
                }
            }
        }
        // Throwing AssertionError rather than returning null makes a missing cell fail the test at
        // the lookup.
        throw new AssertionError("no cell " + key);
    }

    @Test
    public void theLauncherLeadsToTheHomeScreenWithTheServersSections() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Advances the main looper's clock by 800 ms so the launch screen's delayed start of
        // MainActivity runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        MainActivity main = openHome();
        List<String> texts = texts(main.contentView);
        // Section titles and a cell title from the server's sample data must appear among the
        // texts shown.
        assertTrue(texts.toString(), texts.contains("Accessories") && texts.contains("Events"));
        assertTrue(texts.contains("Power Bank 10000mAh"));

        // what the README's run command shows: the texts on the home screen and a picture of it
        System.out.println("Home screen: " + texts(main.getWindow().getDecorView()));
        // Saves a picture of the whole window, including the navigation bar, to target/home.png.
        ScreenPicture.save(main.getWindow().getDecorView(), "target/home.png");
    }

    @Test
    public void aCellOpensItsProductItsSearchOrItsLinkAfterLogin() throws Exception {
        MainActivity main = openHome();
        cell(main, "1003").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1003", detail.getStringExtra("id"));

        cell(main, "power bank").performClick();
        // A keyword cell starts the search with its keyword as the extra.
        assertEquals("power bank", shadowOf(main).getNextStartedActivity()
                .getStringExtra("com.xiaomi.shop.extra_search_result_keyword"));

        // the members' page needs a login: the login screen opens instead
        cell(main, "http://m.vendor.example/event/members.html").performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Along with the login screen, a toast asks the user to log in.
        assertEquals(main.getString(R.string.toast_please_login), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cellsArePlacedByRowColumnAndSpanOnAThirdOfTheWidth() throws Exception {
        MainActivity main = openHome();
        DisplayMetrics dm = main.getResources().getDisplayMetrics();
        // The grid unit is a third of the screen width by half of the height left under the status
        // bar; on the 1280x800dp landscape qualifier both come out in that screen's pixels.
        float cellWidth = dm.widthPixels / 3.0f;
        float cellHeight = (dm.heightPixels - main.getResources().getDimension(R.dimen.status_bar_height)) / 2.0f;
        int border = (int) main.getResources().getDimension(R.dimen.border);

        // the banner: row 0, column 0, two by two: a right border, no top one
        GridLayout.LayoutParams banner = (GridLayout.LayoutParams) cell(main, "1001").getLayoutParams();
        // Sizes are unit times span, rounded by adding 0.5 before the int cast, less the border on
        // a side that carries one. The banner spans two columns and has a right border, so its
        // width is round(2 * cellWidth) - border, while its height, with no top border, stays
        // round(2 * cellHeight).
        assertEquals((int) (cellWidth * 2 + 0.5f) - border, banner.width);
        assertEquals((int) (cellHeight * 2 + 0.5f), banner.height);
        assertEquals(border, banner.rightMargin);
        assertNotEquals(border, banner.topMargin);

        // row 1 of the last column: a top border, no right one
        GridLayout.LayoutParams lastColumn = (GridLayout.LayoutParams) cell(main, "power bank").getLayoutParams();
        // A single-span cell in the last column keeps its full rounded width, having no right
        // border, and loses the border from its height to match its top margin.
        assertEquals((int) (cellWidth + 0.5f), lastColumn.width);
        assertEquals((int) (cellHeight + 0.5f) - border, lastColumn.height);
        assertEquals(border, lastColumn.topMargin);
        assertNotEquals(border, lastColumn.rightMargin);
    }

    @Test
    public void aFailedLoadSaysWhyAndLoadsAgainFromItsButton() throws Exception {
        // Stops the stub server before the activity is built, so the first load fails and the
        // loading container shows its error view.
        server.stop();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View loading = main.findViewById(R.id.loading);
        waitFor("the error", () -> loading.findViewById(R.id.error_view_container).isShown());
        assertEquals(main.getString(R.string.network_unavaliable),
                ((TextView) loading.findViewById(R.id.empty_text)).getText().toString());

        startServer();
        // With the server running again, the error view's button retries the load.
        loading.findViewById(R.id.button).performClick();
        waitFor("home sections", () -> ((ViewGroup) main.contentView).getChildCount() > 0);
        // After a successful load the loading view is set to GONE.
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void afterThreeSecondsTheUserInfoIsUploadedAndTheRegionsStored() throws Exception {
        openHome();
        // Runs the tasks posted when home opened that fall within the next three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The upload list is null in the server data until the first upload arrives, hence the
        // null check before the size.
        waitFor("two uploads", () -> server.data.getJSONArray("userInfoUploads") != null
                && server.data.getJSONArray("userInfoUploads").size() == 2);
        JSONArray uploads = server.data.getJSONArray("userInfoUploads");
        assertEquals("com.xiaomi.padshop", uploads.getJSONObject(0).getString("package"));

        // The stored region cache version is read back as the stats column of the DataStats row
        // whose type is RegionCache; the cursor is closed after use.
        Cursor version = RuntimeEnvironment.getApplication().getContentResolver().query(DBContract.DataStats.CONTENT_URI,
                new String[] {"stats"}, "type='RegionCache'", null, null);
        assertTrue(version.moveToFirst());
        assertEquals("1", version.getString(0));
        version.close();
    }
}
