/*
 * Lays out the sections of a home-style page as list rows. updateAdapter keeps only sections with
 * a body and a listed view type. getView then builds a fresh row for each position through
 * newSectionView, which picks a title, service, banner, shadow, grid, gallery or product layout
 * from the type. Image sizes come from imageHeight. Taps on rows, cells and gallery pages all go
 * to runAction, which opens a plugin or a web page.
 */
package com.xiaomi.shop2.widget.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.shop.R;
import com.xiaomi.shop2.constant.HomeThemeConstant;
import com.xiaomi.shop2.entity.HomeAction;
import com.xiaomi.shop2.entity.HomeSection;
import com.xiaomi.shop2.entity.HomeSectionBody;
import com.xiaomi.shop2.entity.HomeSectionItem;
import com.xiaomi.shop2.fragment.BasePluginFragment;
import com.xiaomi.shop2.util.PicUtil;
import com.xiaomi.shop2.utils.UIAdapter;
import com.xiaomi.shop2.webview.WebActivity;
import com.xiaomi.shop2.webview.WebFragment;
import com.xiaomi.shop2.widget.CirclePageIndicator;
import com.xiaomi.shop2.widget.special.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows of a home page (also of the category and user-centre pages): one row per section,
 * drawn as its view type (HomeThemeConstant) says, from the section's body. A tap on a row or a
 * cell runs its action. Rows are few, so each is built when the list shows it.
 */
public class HomeThemeListAdapter extends BaseAdapter {
    /** Action type whose path is a plugin id. */
    protected static final String ACTION_TYPE_PLUGIN = "plugin";
    /** Action type whose path is a web address. */
    private static final String ACTION_TYPE_URL = "url";

    /**
     * The accepted view types; those not matched by an explicit branch in newSectionView (the
     * list_normal, normal1, normal2, one, comment_new and recommend types) are drawn by
     * newProductRow.
     */
    private static final List<String> VIEW_TYPES = Arrays.asList(
            HomeThemeConstant.HOME_THEME_DRAWTYPE_LIST_CELLS,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_LIST_NORMAL,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_LIST_NORMAL1,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_LIST_NORMAL2,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_LIST_ONE,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_LIST_COMMENT_NEW,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_LIST_RECOMMEND,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_STARS_AUTO_FILL,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_AUTOFILL_ITEMPLUS,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_STARS_AUTO_FILL_UPDATE,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_HOMETITLE,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_TITLE_MORE,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_GALLERY,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_BANNER,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_SHADOWTOP,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_SHADOWBOTTOM,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_SETTING_TITLE,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_CATEGORY_TITLE,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_SERVICE_ENTER_ITEM,
            HomeThemeConstant.HOME_THEME_DRAWTYPE_CATEGORY_GROUP);

    protected final Context mContext;
    /**
     * 12dp in pixels, e.g. 36 at density 3; it also sets the service icon size (2x), gallery dot
     * radius (1/3) and shadow height (1/2).
     */
    protected final int mPadding;
    private final ArrayList<HomeSection> mSections = new ArrayList<HomeSection>();

    public HomeThemeListAdapter(Context context) {
        mContext = context;
        mPadding = (int) (12 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Needed before loading a new page of data, since updateAdapter appends rather than replaces.
     */
    public void clear() {
        mSections.clear();
        notifyDataSetChanged();
    }

    /** Adds the sections; those without a body or of an unknown type are left out. */
    public void updateAdapter(ArrayList<HomeSection> sections) {
        // Appends to what is already held, so calling it twice without clear shows sections twice;
        // a null list throws NullPointerException.
        for (HomeSection section : sections) {
            if (section != null && section.mBody != null && VIEW_TYPES.contains(section.mViewType)) {
                mSections.add(section);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSections.size();
    }

    @Override
    public HomeSection getItem(int position) {
        return mSections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; each call builds a new row.
        View row = newSectionView(getItem(position));
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        // A list needs AbsListView.LayoutParams on its rows; the height set by newSizedImage is
        // kept, e.g. a banner computed at 540 pixels stays 540.
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                lp != null ? lp.height : AbsListView.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /** Builds the row of one section. */
    protected View newSectionView(final HomeSection section) {
        // Never null here, since updateAdapter drops sections without a body.
        HomeSectionBody body = section.mBody;
        String type = section.mViewType;
        View row;
        if (HomeThemeConstant.HOME_THEME_DRAWTYPE_HOMETITLE.equals(type)) {
            row = newTitleRow(body.mTitleName, null);
        } else if (HomeThemeConstant.HOME_THEME_DRAWTYPE_TITLE_MORE.equals(type)
                || HomeThemeConstant.HOME_THEME_DRAWTYPE_SETTING_TITLE.equals(type)) {
            row = newTitleRow(body.mTitleName, body.mMoreName);
        } else if (HomeThemeConstant.HOME_THEME_DRAWTYPE_CATEGORY_TITLE.equals(type)) {
            row = newTitleRow(body.mCategoryTitleName, body.mCategoryMoreName);
        } else if (HomeThemeConstant.HOME_THEME_DRAWTYPE_SERVICE_ENTER_ITEM.equals(type)) {
            // The icon is a square of 2 * mPadding inserted before the title, with mPadding of
            // space to its right.
            LinearLayout line = newTitleRow(body.mSericeName, null);
            ImageView icon = newImage(body.mImageUrl);
            int size = 2 * mPadding;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = mPadding;
            line.addView(icon, 0, lp);
            row = line;
        } else if (HomeThemeConstant.HOME_THEME_DRAWTYPE_BANNER.equals(type)) {
            row = newSizedImage(body.mImageUrl, body, 1);
        } else if (HomeThemeConstant.HOME_THEME_DRAWTYPE_SHADOWTOP.equals(type)
                || HomeThemeConstant.HOME_THEME_DRAWTYPE_SHADOWBOTTOM.equals(type)) {
            row = newShadow(HomeThemeConstant.HOME_THEME_DRAWTYPE_SHADOWTOP.equals(type));
        } else if (HomeThemeConstant.HOME_THEME_DRAWTYPE_LIST_CELLS.equals(type)) {
            // All items share one row, one column each, e.g. 4 items give quarter-width cells;
            // with no items the grid is empty.
            row = newGrid(body.mItems, Math.max(1, body.mItems == null ? 1 : body.mItems.size()), body, false);
        } else if (HomeThemeConstant.HOME_THEME_DRAWTYPE_STARS_AUTO_FILL.equals(type)
                || HomeThemeConstant.HOME_THEME_DRAWTYPE_STARS_AUTO_FILL_UPDATE.equals(type)) {
            // Two columns unless the body gives a positive column span; the category group below
            // defaults to three.
            row = newGrid(body.mItems, body.mColumnSpan > 0 ? body.mColumnSpan : 2, body, false);
        } else if (HomeThemeConstant.HOME_THEME_DRAWTYPE_AUTOFILL_ITEMPLUS.equals(type)) {
            // Same grid, but the first item takes a full-width row of its own.
            row = newGrid(body.mItems, body.mColumnSpan > 0 ? body.mColumnSpan : 2, body, true);
        } else if (HomeThemeConstant.HOME_THEME_DRAWTYPE_CATEGORY_GROUP.equals(type)) {
            row = newGrid(body.mItems, body.mColumnSpan > 0 ? body.mColumnSpan : 3, body, false);
        } else if (HomeThemeConstant.HOME_THEME_DRAWTYPE_GALLERY.equals(type)) {
            row = newGallery(body);
        } else {
            row = newProductRow(type, body);
        }
        // Cells that have their own action take taps on themselves; the section's action handles
        // the rest of the row.
        if (section.mAction != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runAction(mContext, section.mAction);
                }
            });
        }
        return row;
    }

    /** A title, with the "more" text at its right when there is one. */
    private LinearLayout newTitleRow(String title, String more) {
        LinearLayout row = new LinearLayout(mContext);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(mPadding, mPadding, mPadding, mPadding);
        TextView titleView = newText(title, 16, Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // Weight 1 lets the title fill the free width, pushing the "more" text to the right edge.
        row.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (!TextUtils.isEmpty(more)) {
            row.addView(newText(more, 13, Color.GRAY));
        }
        return row;
    }

    /**
     * A product: list_normal has its image at the left, list_normal1 at the right, list_normal2,
     * list_one and list_recommend above the texts; list_comment_new shows the brief (the review)
     * without prices.
     */
    private View newProductRow(String type, HomeSectionBody body) {
        // These three types stack image over texts; the others place the image beside them.
        boolean imageAbove = HomeThemeConstant.HOME_THEME_DRAWTYPE_LIST_NORMAL2.equals(type)
                || HomeThemeConstant.HOME_THEME_DRAWTYPE_LIST_ONE.equals(type)
                || HomeThemeConstant.HOME_THEME_DRAWTYPE_LIST_RECOMMEND.equals(type);
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(imageAbove ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        row.setGravity(imageAbove ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
        row.setPadding(mPadding, mPadding, mPadding, mPadding);
        LinearLayout texts = new LinearLayout(mContext);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(imageAbove ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        texts.setPadding(mPadding, 0, mPadding, 0);
        texts.addView(newText(body.mProductName, 15, Color.BLACK));
        if (!TextUtils.isEmpty(body.mProductBrief)) {
            texts.addView(newText(body.mProductBrief, 13, Color.GRAY));
        }
        // The comment type shows name and brief only, with no price line.
        if (!HomeThemeConstant.HOME_THEME_DRAWTYPE_LIST_COMMENT_NEW.equals(type)) {
            LinearLayout prices = new LinearLayout(mContext);
            if (!TextUtils.isEmpty(body.mProductPrice)) {
                prices.addView(newText(mContext.getString(R.string.xx_yuan, body.mProductPrice), 14,
                        Color.parseColor("#ff6700")));
            }
            // The market price is shown struck through only when it differs from the price, e.g.
            // price "1999" and market "2299" show both.
            if (!TextUtils.isEmpty(body.mMarketPrice) && !body.mMarketPrice.equals(body.mProductPrice)) {
                TextView market = newText(mContext.getString(R.string.xx_yuan, body.mMarketPrice), 12, Color.GRAY);
                market.setPaintFlags(market.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                market.setPadding(mPadding / 2, 0, 0, 0);
                prices.addView(market);
            }
            texts.addView(prices);
        }
        if (imageAbove) {
            row.addView(newSizedImage(body.mImageUrl, body, 1));
            row.addView(texts);
        } else {
            // Side images are fixed 96dp squares.
            int size = (int) (96 * mContext.getResources().getDisplayMetrics().density);
            row.addView(newImage(body.mImageUrl), new LinearLayout.LayoutParams(size, size));
            // Index 0 puts the texts before the image for list_normal1, so its image sits at the
            // right; other types add texts after it.
            row.addView(texts, HomeThemeConstant.HOME_THEME_DRAWTYPE_LIST_NORMAL1.equals(type) ? 0 : 1,
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    /**
     * The items' images in rows of the given number of columns, each cell running its item's
     * action. With firstWide the first item takes a whole row.
     */
    private View newGrid(ArrayList<HomeSectionItem> items, int columns, HomeSectionBody body, boolean firstWide) {
        LinearLayout grid = new LinearLayout(mContext);
        grid.setOrientation(LinearLayout.VERTICAL);
        // Null items give an empty grid rather than a missing row; columns must be positive, as
        // every caller ensures.
        if (items == null) {
            return grid;
        }
        int start = 0;
        // The wide cell is sized for one column, i.e. the full screen width.
        if (firstWide && !items.isEmpty()) {
            grid.addView(newCell(items.get(0), body, 1));
            start = 1;
        }
        LinearLayout line = null;
        for (int i = start; i < items.size(); i++) {
            // A new line starts every columns items counted from start, e.g. 7 items, firstWide, 2
            // columns: item 0 alone, then 1-2, 3-4, 5-6.
            if ((i - start) % columns == 0) {
                line = new LinearLayout(mContext);
                // The weight sum keeps each cell at 1/columns of the width even when the last line
                // is short, leaving a gap instead of stretching.
                line.setWeightSum(columns);
                grid.addView(line);
            }
            View cell = newCell(items.get(i), body, columns);
            // Keeps the height computed by newSizedImage; width comes from the weight.
            int height = cell.getLayoutParams() != null ? cell.getLayoutParams().height
                    : ViewGroup.LayoutParams.WRAP_CONTENT;
            line.addView(cell, new LinearLayout.LayoutParams(0, height, 1));
        }
        return grid;
    }

    private View newCell(final HomeSectionItem item, HomeSectionBody body, int columns) {
        ImageView cell = newSizedImage(item.mImageUrl, body, columns);
        if (item.mAction != null) {
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runAction(mContext, item.mAction);
                }
            });
        }
        return cell;
    }

    /** The items as auto-scrolling pages with their dots. */
    private View newGallery(HomeSectionBody body) {
        FrameLayout frame = new FrameLayout(mContext);
        // Without items the gallery is an empty frame with no pager.
        if (body.mItems == null || body.mItems.isEmpty()) {
            return frame;
        }
        AutoScrollViewPager pager = new AutoScrollViewPager(mContext, null);
        HomeGalleryPagerAdapter adapter = new HomeGalleryPagerAdapter(mContext);
        pager.setAdapter(adapter);
        adapter.updateData(body.mItems);
        // With no size in the body the pager is half the screen width high, e.g. 540 on a
        // 1080-wide screen.
        int height = imageHeight(body, 1);
        frame.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : mContext.getResources().getDisplayMetrics().widthPixels / 2));
        // A single item gets no dots and no auto scroll.
        if (body.mItems.size() > 1) {
            CirclePageIndicator indicator = new CirclePageIndicator(mContext, null);
            indicator.setRadius(mPadding / 3f);
            indicator.setPageColor(0x90FFFFFF);
            indicator.setFillColor(Color.WHITE);
            indicator.setCentered(true);
            indicator.setViewPager(pager);
            // The dots follow the number of real items, not the wrapped page count.
            indicator.setRealCount(adapter.getReallyCount());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            lp.bottomMargin = mPadding / 2;
            frame.addView(indicator, lp);
            // Starts in the middle of the wrapped pages, on the first item, to allow swipes both ways.
            int middle = adapter.getCount() / 2;
            // E.g. a count of 300 with 4 real items: middle 150, minus 150 % 4 = 2, gives page
            // 148, a multiple of 4 and so item 0.
            pager.setCurrentItem(middle - middle % adapter.getReallyCount(), false);
            pager.startAutoScroll();
        }
        return frame;
    }

    private View newShadow(boolean top) {
        View shadow = new View(mContext);
        // Top shadows fade from transparent into a light translucent black, bottom ones the other
        // way.
        int[] colors = top ? new int[] {0x00000000, 0x22000000} : new int[] {0x22000000, 0x00000000};
        shadow.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
        // Half the padding, e.g. 18 pixels at density 3, unless its row gives it more.
        shadow.setMinimumHeight(mPadding / 2);
        return shadow;
    }

    /**
     * The size is in sp, the default unit of setTextSize.
     */
    protected TextView newText(CharSequence text, int sizeSp, int color) {
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        return view;
    }

    protected ImageView newImage(String url) {
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Requests carry the home page's Picasso tag so they can be paused or cancelled together;
        // an empty URL leaves the view blank.
        if (!TextUtils.isEmpty(url)) {
            PicUtil.getInstance().load(url).tag(HomeThemeConstant.HOME_THEME_PICASSO_CONTROL_TAG).into(image);
        }
        return image;
    }

    /** An image as wide as its share of the screen, as high as the body's size says. */
    private ImageView newSizedImage(String url, HomeSectionBody body, int columns) {
        ImageView image = newImage(url);
        int height = imageHeight(body, columns);
        // A known height fixes the view at full width; otherwise adjustViewBounds with FIT_CENTER
        // lets the view follow the loaded image's aspect ratio.
        if (height > 0) {
            image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        return image;
    }

    /**
     * The height of an image that is 1/columns of the screen wide: from the body's width and height
     * (w, h) when both are given, else from its "height" in design pixels; 0 when neither is.
     */
    private int imageHeight(HomeSectionBody body, int columns) {
        // E.g. a 1080-wide screen with 2 columns and w 540, h 360: width 540, height 540 * 360 /
        // 540 = 360; multiplying before dividing limits truncation.
        if (body.mWidth > 0 && body.mHeight > 0) {
            int width = mContext.getResources().getDisplayMetrics().widthPixels / columns;
            return width * body.mHeight / body.mWidth;
        }
        // Scaled from the 1080 design width, e.g. "480" on a 720-wide screen gives 320;
        // non-numeric text falls through to 0.
        if (!TextUtils.isEmpty(body.mViewHeight) && TextUtils.isDigitsOnly(body.mViewHeight)) {
            return UIAdapter.getInstance().getWidgetPxValue(Integer.parseInt(body.mViewHeight));
        }
        return 0;
    }

    /** Opens what an action names: the plugin whose id is its path, or the web page at its path. */
    public static void runAction(Context context, HomeAction action) {
        // Nothing happens without a path or an Activity context, and unknown action types are
        // ignored.
        if (TextUtils.isEmpty(action.mPath) || !(context instanceof Activity)) {
            return;
        }
        if (ACTION_TYPE_PLUGIN.equals(action.mType)) {
            // The plugin opens with an empty Bundle of arguments.
            BasePluginFragment.Fasade.startNewPluginActivity((Activity) context, action.mPath, new Bundle());
        } else if (ACTION_TYPE_URL.equals(action.mType)) {
            // Web paths open in WebActivity, which reads the URL from WebFragment.EXTRA_URL.
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra(WebFragment.EXTRA_URL, action.mPath);
            context.startActivity(intent);
        }
    }
}
