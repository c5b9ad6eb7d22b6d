/*
 * String identifiers for home-screen draw types, plus one Picasso tag used for the home theme
 * images.
 */
package com.xiaomi.shop2.constant;

public class HomeThemeConstant {	
    /**
     * The same tag value lets all home theme image loads be paused, resumed or cancelled as one
     * group through Picasso's tag methods.
     */
    public final static String HOME_THEME_PICASSO_CONTROL_TAG = "home_theme_image_group";

    /**
     * The names and values differ. For example, LIST_CELLS holds "cells_new", so match on the
     * value rather than the constant name.
     */
    public final static String HOME_THEME_DRAWTYPE_LIST_CELLS = "cells_new";
    public final static String HOME_THEME_DRAWTYPE_LIST_NORMAL = "list_normal";
    /**
     * NORMAL, NORMAL1 and NORMAL2 are separate types, each with its own distinct string.
     */
    public final static String HOME_THEME_DRAWTYPE_LIST_NORMAL1 = "list_normal1";
    public final static String HOME_THEME_DRAWTYPE_LIST_NORMAL2 = "list_normal2";
    public final static String HOME_THEME_DRAWTYPE_LIST_ONE = "list_one";
    public final static String HOME_THEME_DRAWTYPE_LIST_COMMENT_NEW = "list_comment_new";
    public final static String HOME_THEME_DRAWTYPE_LIST_RECOMMEND = "list_recommend";


    /**
     * All three auto-fill types share the "cells_auto_fill" prefix, so compare whole strings, not
     * prefixes.
     */
    public final static String HOME_THEME_DRAWTYPE_STARS_AUTO_FILL = "cells_auto_fill";
    public final static String HOME_THEME_DRAWTYPE_AUTOFILL_ITEMPLUS = "cells_auto_fill_itemplus";
    public final static String HOME_THEME_DRAWTYPE_STARS_AUTO_FILL_UPDATE = "cells_auto_fill_update";

    /**
     * These types name titles, galleries, banners, shadows and group entries rather than list
     * rows.
     */
    public final static String HOME_THEME_DRAWTYPE_HOMETITLE = "home_title";
    public final static String HOME_THEME_DRAWTYPE_TITLE_MORE = "title_more";
    public final static String HOME_THEME_DRAWTYPE_GALLERY = "gallery";
    public final static String HOME_THEME_DRAWTYPE_BANNER = "banner";
    public final static String HOME_THEME_DRAWTYPE_SHADOWTOP = "shadow_top";
    public final static String HOME_THEME_DRAWTYPE_SHADOWBOTTOM = "shadow_bottom";
    public final static String HOME_THEME_DRAWTYPE_SETTING_TITLE = "setting_title";
    public final static String HOME_THEME_DRAWTYPE_CATEGORY_TITLE = "category_title";
    public final static String HOME_THEME_DRAWTYPE_SERVICE_ENTER_ITEM = "service_enter_item";
    /**
     * Adding a type means giving it a string that no other constant here already uses.
     */
    public final static String HOME_THEME_DRAWTYPE_CATEGORY_GROUP = "category_group";
}
