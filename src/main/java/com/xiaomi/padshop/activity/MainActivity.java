/*
 * Home screen that loads sections through HomeInfoLoader and lays each section's image cells into
 * a GridLayout. Cell size comes from the screen size and orientation, and the grid is rebuilt from
 * the cached result when the configuration changes. Tapping a cell opens a link, a native recharge
 * page, a product detail or a keyword product list, depending on the cell's fields. It also runs
 * the close-site exit: dealWithCloseSite stores a URL and relaunches this activity, resolveIntent
 * opens FullScreenWebActivity for a result, and a RESULT_OK reply ends the process. On a worker
 * thread it may offer login with the system account, and three seconds after creation it uploads
 * user info, checks for updates and refreshes the region database.
 */
package com.xiaomi.padshop.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xiaomi.padshop.R;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.padshop.loader.HomeInfoLoader;
import com.xiaomi.padshop.model.ImageCell;
import com.xiaomi.padshop.model.MainSection;
import com.xiaomi.shop.db.DBContract;
import com.xiaomi.shop.db.RegionDBHelper;
import com.xiaomi.shop.loader.ImageLoader;
import com.xiaomi.shop.util.Constants;
import com.xiaomi.shop.util.Statistic;
import com.xiaomi.shop2.util.ThreadPool;
import com.xiaomi.shop.util.ToastUtil;
import com.xiaomi.shop.util.Utils;
import com.xiaomi.shop.widget.BaseAlertDialog;
import com.xiaomi.shop.widget.EmptyLoadingView;
import com.xiaomi.shop.widget.scroll.ObservableScrollView;
import com.xiaomi.shop.xmsf.account.LoginManager;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseNavBarActivity implements
        LoaderManager.LoaderCallbacks<HomeInfoLoader.Result> {

    public static final int LOADER_HOMEINFO = 0;

    /**
     * Milliseconds after a back press during which a second press exits; after that the pending
     * reset sets the count back to zero.
     */
    private static final int EXIT_DURATION_BETWEEN_BACKKEY_PRESSED = 2000;

    private LinearLayout mContainer;

    /**
     * Size of one grid unit in pixels. updateHomeUI sets it before any cell is added, and
     * addItemCell multiplies it by the cell's span.
     */
    private float mCellWidth;
    private float mCellHeight;

    private EmptyLoadingView mLoading;

    private int mBackKeyPressedCount;

    /**
     * Static so the URL set by dealWithCloseSite reaches whichever MainActivity instance handles
     * the intent; the intent itself carries only a boolean flag.
     */
    private static String sCloseSiteUrl;

    /**
     * Last result that passed the non-empty check, kept so onConfigurationChanged can rebuild the
     * grid without reloading.
     */
    private HomeInfoLoader.Result mMainSectionResultData;

    private UseSystemAccountRunnable  mUseSystemAccountRunnable;

    /**
     * The cell comes from the tag set in addItemCell. Cells not marked open-native go through the
     * URL branch. Native cells open product detail when productId is set, else a keyword product
     * list; with neither set, the tap does nothing.
     */
    private View.OnClickListener mCellOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageCell cell = (ImageCell) v.getTag();
            if (v != null) {

                if (!cell.urlLink.isOpenNative()) {
                    // 能解析到PrepaidRechargeActivity时使用本地充值页面，否则打开链接
                    if ((!TextUtils.isEmpty(cell.productId) && TextUtils.equals(cell.productId,
                            "cellphoneRecharge"))) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, PrepaidRechargeActivity.class);
                        // resolveActivity returns null when no installed component matches, so the
                        // cell's link is the fallback when the native recharge page cannot be
                        // opened.
                        if (intent.resolveActivity(getPackageManager()) == null) {
                            cell.urlLink.openUrlLink(MainActivity.this);
                        } else {
                            PrepaidRechargeActivity.launch(MainActivity.this);
                        }// 能解析到PrepaidRechargeActivity时改为打开index页面
                    } else if (TextUtils.equals(cell.urlLink.url,
                            "http://shop.example/pad/huodong/20141204/update.html")) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, PrepaidRechargeActivity.class);
                        if (intent.resolveActivity(getPackageManager()) == null) {
                            cell.urlLink.openUrlLink(MainActivity.this);
                        } else {
                            // The rewritten URL stays on the tagged cell, so later taps match
                            // neither special case and open the index page through the last else
                            // branch.
                            cell.urlLink.url = "http://shop.example/pad/huodong/20141204/index.html";
                            cell.urlLink.openUrlLink(MainActivity.this);
                        }
                    } else {
                        cell.urlLink.openUrlLink(MainActivity.this);
                    }
                } else if (!TextUtils.isEmpty(cell.productId)) {
                    DetailActivity.launch(MainActivity.this, cell.productId);
                } else if (!TextUtils.isEmpty(cell.keyword)) {
                    ProductsActivity.launch(MainActivity.this, cell.keyword);
                }
            }
        }
    };

    public static void launch(BaseActivity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Launches MainActivity with a flag rather than the URL; resolveIntent reads the URL back from
     * sCloseSiteUrl only when that flag is true.
     */
    public static void dealWithCloseSite(BaseActivity activity, String url) {
        Intent intent = new Intent(activity, MainActivity.class);
        sCloseSiteUrl = url;
        intent.putExtra("com.xiaomi.shop.extra_is_closed_url", true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view setup, so a close-site request starts the full-screen page straight
        // away on a fresh launch.
        resolveIntent(getIntent());
        mLoading = (EmptyLoadingView) findViewById(R.id.loading);
        mLoading.setMinimumWidth(screenWidth);
        mLoading.setMinimumHeight(screenHeight);
        mContainer = (LinearLayout) contentView;

        // Created before checkSystemAccount because the worker thread posts this runnable back to
        // the UI thread.
        mUseSystemAccountRunnable = new UseSystemAccountRunnable(this);
        checkSystemAccount();

        getLoaderManager().initLoader(LOADER_HOMEINFO, null, this);
        mContainer.setMinimumHeight(screenHeight);
        ((ObservableScrollView) scrollView)
                .setOnFirstLayoutListener(new ObservableScrollView.OnFirstLayoutListener() {
                    @Override
                    public void onLyaout() {
                        resetScroll();
                    }
                });
        // Deferred work runs three seconds after creation, on the UI thread that owns the Handler.
        delayedCheckedWorks();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resolveIntent(intent);
        resetScroll();
    }

    /**
     * A flagged intent with an empty stored URL opens nothing. The page is started with the closed
     * flag so its finish reports RESULT_OK back to onActivityResult.
     */
    private void resolveIntent(Intent intent) {
        if (intent != null) {
            String closeSiteUrl = null;
            if (intent.getBooleanExtra("com.xiaomi.shop.extra_is_closed_url", false)) {
                closeSiteUrl = sCloseSiteUrl;
            }
            if (!TextUtils.isEmpty(closeSiteUrl)) {
                Intent closeIt = FullScreenWebActivity.getStandardIntentToMe(this, closeSiteUrl);
                closeIt.putExtra("com.xiaomi.shop.extra_is_closed", true);
                startActivityForResult(closeIt, FullScreenWebActivity.REQUEST_CODE_CLOSE_SITE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FullScreenWebActivity.REQUEST_CODE_CLOSE_SITE:
                // FullScreenWebActivity sets RESULT_OK in finish whenever it had the closed flag,
                // which resolveIntent always sets, so closing that page ends the process here.
                if (resultCode == RESULT_OK) {
                    finish();
                    System.exit(0);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the page to the top and puts the nav bar back to a zero top margin; it runs on first
     * layout and on every new intent.
     */
    private void resetScroll() {
        ((ScrollView) scrollView).scrollTo(0, 0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) navBar.getLayoutParams();
        lp.topMargin = 0;
        navBar.setLayoutParams(lp);
    }

    @Override
    protected int getLayout() {
        return R.layout.main_activity;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.main_activity_main;
    }

    /**
     * Landscape uses a 3-column by 2-row unit and the landscape section list; portrait uses 2 by 3
     * and the portrait list. For example, a 1366-pixel-wide landscape screen gives a 455.33-pixel
     * unit width.
     */
    private void updateHomeUI(HomeInfoLoader.Result result) {
        mContainer.removeAllViews();

        Configuration mConfiguration = this.getResources().getConfiguration();
        int ori = mConfiguration.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            mCellWidth = screenWidth / 3.0f;
            mCellHeight = screenHeight / 2.0f;
            for (MainSection section : result.mLandSections) {
                addSetcion(section);
            }
        } else {
            mCellWidth = screenWidth / 2.0f;
            mCellHeight = screenHeight / 3.0f;
            for (MainSection section : result.mPortSections) {
                addSetcion(section);
            }
        }
    }

    /**
     * Sections with an empty title hide the title and both title dividers, so their cells start
     * right at the top of the section view.
     */
    private void addSetcion(MainSection section) {
        View v = LayoutInflater.from(this).inflate(R.layout.main_section, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        View titleTop = v.findViewById(R.id.titleTop);
        View titleBottom = v.findViewById(R.id.titleBottom);
        GridLayout cellsView = (GridLayout) v.findViewById(R.id.cells);

        if (TextUtils.isEmpty(section.title)) {
            title.setVisibility(View.GONE);
            titleTop.setVisibility(View.GONE);
            titleBottom.setVisibility(View.GONE);
        } else {
            title.setText(section.title);
        }

        for (ImageCell cell : section.cells) {
            addItemCell(cellsView, cell);
        }
        mContainer.addView(v);
    }

    /**
     * Builds one cell view: each text field is filled only when its value is non-empty, and the
     * cell is then placed in the grid by its row, column and span.
     */
    private void addItemCell(GridLayout cellsView, ImageCell cell) {
        View frame = LayoutInflater.from(this).inflate(R.layout.main_cell, null);
        ImageView iv = (ImageView) frame.findViewById(R.id.img);
        ImageLoader.getInstance().loadImage(iv, cell.image, 0);

        if (!TextUtils.isEmpty(cell.name)) {
            ((TextView) frame.findViewById(R.id.name)).setText(cell.name);
            // A shown name pushes the image up by the cell_img_margin_bottom dimension.
            FrameLayout.LayoutParams ivLp = (FrameLayout.LayoutParams) iv.getLayoutParams();
            ivLp.bottomMargin = (int) ShopApp.getContext().getResources()
                    .getDimension(R.dimen.cell_img_margin_bottom);
        }

        if (!TextUtils.isEmpty(cell.description)) {
            ((TextView) frame.findViewById(R.id.desc)).setText(cell.description);
        }

        if (!TextUtils.isEmpty(cell.marketPrice)) {
            TextView mp = (TextView) frame.findViewById(R.id.marketPrice);
            mp.getPaint().setStrikeThruText(true);
            mp.setText(cell.marketPrice);
        }

        if (!TextUtils.isEmpty(cell.price)) {
            ((TextView) frame.findViewById(R.id.price)).setText(cell.price);
        }

        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.setGravity(Gravity.CENTER);
        // spec(start, size) makes the cell start at cell.row and cover rowSpan grid rows; the
        // column spec works the same way.
        lp.rowSpec = GridLayout.spec(cell.row, cell.rowSpan);
        lp.columnSpec = GridLayout.spec(cell.col, cell.colSpan);

        int padding = (int) ShopApp.getContext().getResources().getDimension(R.dimen.border);
        // Adding 0.5 before the int cast rounds to the nearest pixel. With a 455.33 unit, colSpan
        // 1 gives 455 and colSpan 2 gives 910.67 + 0.5, cast to 911.
        lp.height = (int) (mCellHeight * cell.rowSpan + 0.5f);
        lp.width = (int) (mCellWidth * cell.colSpan + 0.5f);

        // Cells below the first row give up one border of height as a top gap, so adding the gap
        // does not grow the row.
        if (cell.row > 0) {
            lp.height -= padding;
            lp.topMargin = padding;
        }

        // Cells ending before the last column (3 in landscape, 2 in portrait) trade width for a
        // right margin. A cell with col + colSpan equal to the column count gets no right gap.
        int columns = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
        // In landscape, a cell at col 1 with colSpan 1 ends at 2 < 3 and gets the right gap, while
        // col 2 with colSpan 1 ends at 3 and does not.
        if ((cell.col + cell.colSpan) < columns) {
            lp.width -= padding;
            lp.rightMargin = padding;
        }

        cellsView.addView(frame, lp);

        // The tag is the only way mCellOnClickListener finds which cell was tapped.
        frame.setTag(cell);
        frame.setOnClickListener(mCellOnClickListener);
    }

    // -----------------------------------------------------------------------------------------------
    // LoaderCallbacks

    @Override
    public Loader<HomeInfoLoader.Result> onCreateLoader(int id, Bundle args) {
        // Any id other than LOADER_HOMEINFO returns null. The loader drives mLoading as its
        // progress view.
        HomeInfoLoader loader = null;
        if (id == LOADER_HOMEINFO) {
            loader = new HomeInfoLoader(this);
            loader.setProgressNotifiable(mLoading);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<HomeInfoLoader.Result> loader, HomeInfoLoader.Result result) {
        // On error only a toast shows, and any grid already on screen stays as it was.
        if (result.isError()) {
            ToastUtil.show(result.getErrorDesc());
            return;
        }
        // Both orientation lists must be non-empty, so a later rotation always has sections to
        // draw; otherwise the result is ignored.
        if (result.mLandSections != null
                && !result.mLandSections.isEmpty() && result.mPortSections != null
                && !result.mPortSections.isEmpty()) {
            mMainSectionResultData = result;
            updateHomeUI(result);
        }
    }

    @Override
    public void onLoaderReset(Loader<HomeInfoLoader.Result> loader) {
    }

    @Override
    public void onBackPressed() {
        // The first press shows a hint and schedules a reset; a second press before that reset
        // clears the stored category selection, finishes and ends the process.
        mBackKeyPressedCount++;
        if (mBackKeyPressedCount == 2) {
            Utils.Preference.setIntPref(MainActivity.this,
                    "category_selected_id", 0);
            finish();
            System.exit(0);
        } else {
            ToastUtil.show(this, R.string.exit_on_the_second_back_key_pressed);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBackKeyPressedCount = 0;
                }
            }, EXIT_DURATION_BETWEEN_BACKKEY_PRESSED);
        }
    }

    /**
     * All three tasks run once, 3000 ms after onCreate, with checkUpdate(false) between the upload
     * and the region refresh.
     */
    private void delayedCheckedWorks() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadUserInfo();
                checkUpdate(false);
                updateRegionDB();
            }
        }, 3000);

    }

    private void uploadUserInfo() {
        long lastUpdateTimeStamp = Utils.Preference.getLongPref(this,
                "pref_update_user_info_time", 0L);
        // 24 * 3600 * 1000 is 86,400,000 ms, one day. Math.abs also triggers an upload when the
        // stored time is ahead of the clock.
        if (Math.abs(lastUpdateTimeStamp - System.currentTimeMillis()) > 24 * 3600 * 1000) {
            new Thread() {
                public void run() {
                    boolean uploadedV1 = Statistic.uploadUserInfoToV1(ShopApp.getContext());
                    boolean uploadedV2 = Statistic.uploadUserInfo(ShopApp.getContext(), null);
                    // The time is saved only if at least one upload succeeds, so a failure retries
                    // on the next launch.
                    if (uploadedV1 || uploadedV2) {
                        Utils.Preference.setLongPref(ShopApp.getContext(),
                                "pref_update_user_info_time",
                                System.currentTimeMillis());
                    }
                }
            }.start();
        }
    }

    private void updateRegionDB() {
        String localRegionVersion = null;
        // The local region version is the stats column of the row whose type is 'RegionCache';
        // with no row it stays null.
        Cursor c = getContentResolver().query(
                DBContract.DataStats.CONTENT_URI,
                new String[] {
                    "stats"
                },
                "type='RegionCache'", null, null);

        try {
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                localRegionVersion = c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        RegionDBHelper.RegionInfo region = RegionDBHelper.getInstance(this).readFromResource();
        // The bundled resource's VERSION is compared with the stored one; a null local version
        // never equals a non-null one, so a first run always writes the database.
        if (!TextUtils.equals(localRegionVersion, region.configs.get("VERSION"))) {
            RegionDBHelper.getInstance(MainActivity.this).updateRegionDB(region);
        }
    }

    /**
     * Runs on ThreadPool. It prompts only when there is no login, a system account exists, and the
     * preference flag is still false.
     */
    private void checkSystemAccount() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                LoginManager loginManager = LoginManager.getInstance();
                if (!loginManager.hasLogin() && loginManager.hasSystemAccount()
                        && !Utils.Preference.getBooleanPref(
                        MainActivity.this, "pref_miui_account_available",
                        false)) {
                    String authToken = loginManager
                            .getSystemAccountAuthToken(Constants.Account.DEFAULT_SERVICE_ID);
                    if (!TextUtils.isEmpty(authToken)) {
                        if (mUseSystemAccountRunnable != null) {
                            mUseSystemAccountRunnable.setAuthToken(authToken);
                            // The flag is set right after posting, so later launches skip this
                            // prompt whether or not the user accepts it.
                            runOnUiThread(mUseSystemAccountRunnable);
                            Utils.Preference.setBooleanPref(
                                    MainActivity.this,
                                    "pref_miui_account_available", true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Static, and holding the activity only through a WeakReference, so a post still pending does
     * not keep a finished activity alive.
     */
    static private class UseSystemAccountRunnable implements Runnable {

        private WeakReference<Activity> mActivityRef;
        private String mAuthToken;

        public UseSystemAccountRunnable(Activity activity) {
            mActivityRef = new WeakReference<Activity>(activity);
        }

        public void setAuthToken(String authToken) {
            mAuthToken = authToken;
        }

        @Override
        public void run() {
            // Skips the dialog when the activity has been collected or is finishing.
            final Activity activtiy = mActivityRef.get();
            if (activtiy == null || activtiy.isFinishing()) {
                return;
            }
            final LoginManager loginManager = LoginManager.getInstance();
            BaseAlertDialog dialog = new BaseAlertDialog(activtiy);
            dialog.setTitle(R.string.autologin_title);
            dialog.setMessage(ShopApp.getContext().getString(R.string.autologin_summary,
                    loginManager.getSystemAccountId()));
            dialog.setPositiveButton(R.string.autologin_ask_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accept logs in with the token fetched on the worker thread; decline turns
                    // system login off and opens UserActivity.
                    loginManager.loginSystem(mAuthToken);
                }
            });
            dialog.setNegativeButton(R.string.autologin_ask_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginManager.setSystemLogin(false);
                    UserActivity.launch((BaseActivity) activtiy);
                }
            });
            dialog.show();
        }
    }

    /**
     * Rebuilds the grid from the cached result so cell sizes and the section list follow the new
     * orientation; before the first good load there is nothing to rebuild.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mMainSectionResultData != null) {
            updateHomeUI(mMainSectionResultData);
        }
    }
}
