/*
 * Tests the product detail screen against the stub server: loading a product, adding it to the
 * cart, asking for login, showing a refusal, toggling favourites per user, and the share menu. The
 * helpers open a detail for a product id and wait until its name shows, sign a fixed user in
 * through LoginManager, and read cart quantities straight from the server's JSON. Because of that
 * last helper, the tests check what reached the server and not only what the screen shows.
 */
package com.xiaomi.padshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.R;
import com.xiaomi.shop.util.FavUtil;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop.xmsf.account.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@Config(qualifiers = "w1280dp-h800dp-land")
public class DetailActivityTest extends ShopTestCase {

    /**
     * Builds the activity from its own intent factory and returns only after the name field has
     * text, so callers can read product fields at once.
     */
    static DetailActivity open(String productId) throws Exception {
        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                DetailActivity.getIntentToMe(RuntimeEnvironment.getApplication(), productId)).setup().get();
        waitFor("the product", () -> ((TextView) detail.findViewById(R.id.buyInfoName)).getText().length() > 0);
        return detail;
    }

    /**
     * Cart entries sit under carts/10001 in the server data, the user login() signs in. A product
     * with no entry counts as 0: product 1003 reads 0 before the add and 1 after one click.
     */
    static int inCart(com.xiaomi.stubs.server.ShopServer server, String productId) {
        JSONObject entry = find(server.data.getJSONObject("carts").getJSONArray("10001"), "product_id", productId);
        return entry == null ? 0 : entry.getIntValue("num");
    }

    /**
     * Signs in as user 10001 with fixed tokens by reporting a successful login directly, without
     * going through the login screen.
     */
    static void login() {
        LoginManager.getInstance().onAccountLoginSucceed("10001", "st-10001", "sec-10001");
    }

    @Test
    public void theDetailShowsTheServersProductAndAddsItToTheCart() throws Exception {
        login();
        DetailActivity detail = open("1003");
        assertEquals("Pad 7.9", ((TextView) detail.findViewById(R.id.buyInfoName)).getText().toString());
        assertEquals(0, inCart(server, "1003"));

        detail.findViewById(R.id.buyInfoAddCart).performClick();
        // The add goes over the network, so the test polls the server's cart instead of asserting
        // right after the click.
        waitFor("the cart to hold it", () -> inCart(server, "1003") == 1);
    }

    @Test
    public void addingToTheCartOrAFavouriteAsksForLoginFirst() throws Exception {
        // No login() here, so both the add and the favourite button must start LoginActivity
        // instead of acting.
        DetailActivity detail = open("1003");
        detail.findViewById(R.id.buyInfoAddCart).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.buyInfoFav).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedAddShowsTheServersReason() throws Exception {
        login();
        DetailActivity detail = open("1003");
        // The product is marked not on sale only after the detail has loaded, so just the add
        // request sees it; the toast must carry the server's refusal text.
        find(server.data.getJSONArray("products"), "product_id", "1003").put("is_on_sale", false);
        detail.findViewById(R.id.buyInfoAddCart).performClick();
        waitFor("the reason", () -> "Pad 7.9 is sold out".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theFavouriteTogglesOnTheServer() throws Exception {
        login();
        DetailActivity detail = open("1001");
        detail.findViewById(R.id.buyInfoFav).performClick();
        waitFor("the favourite", () -> server.data.getJSONObject("favorites").getJSONArray("10001").contains("1001"));
        // Each click flips the favourite on the server, and the button's selected state follows
        // it.
        assertTrue(detail.findViewById(R.id.buyInfoFav).isSelected());
        detail.findViewById(R.id.buyInfoFav).performClick();
        waitFor("no favourite", () -> !server.data.getJSONObject("favorites").getJSONArray("10001").contains("1001"));
    }

    @Test
    public void anotherUserDoesNotSeeThePreviousUsersFavourite() throws Exception {
        login();
        final DetailActivity first = open("1003");
        // Product 1003 starts as a favourite of user 10001 in the sample data; waiting for its
        // mark first means the unselected check below shows the mark was cleared, not never
        // loaded.
        waitFor("the favourite mark", () -> first.findViewById(R.id.buyInfoFav).isSelected());
        LoginManager.getInstance().logout();
        LoginManager.getInstance().onAccountLoginSucceed("10002", "st-10002", "sec-10002");
        DetailActivity second = open("1003");
        // The second user's favourite ids being non-null is taken as their list having loaded;
        // only then is the unselected button meaningful.
        waitFor("the new user's favourites", () -> FavUtil.favIds != null);
        assertFalse(second.findViewById(R.id.buyInfoFav).isSelected());
    }

    @Test
    public void theShareChoicesOpenWeiboOrSayWeChatIsMissing() throws Exception {
        PackageInfo weiboApp = new PackageInfo();
        weiboApp.packageName = "com.sina.weibo";
        // Registers that package name with the shadow package manager so the share code finds it
        // installed, while the second share target stays absent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weiboApp);
        final DetailActivity detail = open("1001");
        detail.findViewById(R.id.buyInfoShare).performClick();
        // The share window is a private field read by reflection; the children of its content view
        // are the share choices, at indexes 0 and 1.
        ViewGroup choices = (ViewGroup) ((PopupWindow) ReflectionHelpers.getField(detail, "mShareWindow")).getContentView();
        assertTrue(detail.findViewById(R.id.shareCover).isShown());

        // Choice 1's app is not installed, so clicking it only shows the uninstall_wx toast.
        choices.getChildAt(1).performClick();
        assertEquals(detail.getString(R.string.uninstall_wx), ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.buyInfoShare).performClick();
        choices.getChildAt(0).performClick();
        // The share intent is started asynchronously, so the test peeks until one is recorded
        // before taking it.
        waitFor("Weibo's editor", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.sina.weibo", share.getComponent().getPackageName());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Phone X1"));
    }
}
