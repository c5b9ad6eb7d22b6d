/*
 * Pixel sizes and animation values for the home screen, mostly grouped as width and height pairs.
 */
package com.xiaomi.shop2.constant;

public class UIConstant {


    public static final long HOME_IMAGE_SCALETIME = 150;

    /**
     * Together with the end value, this gives an animation range of 0.00 to 0.88.
     */
    public static final double HOME_ANIMATION_STARTVALUE = 0.00;

    public static final double HOME_ANIMATION_ENDVALUE = 0.88;

    public static final int HOME_MINIFY_GALLERY_IMAGE_HEIGHT_PX = 570;

    public static final int HOME_MINIFY_GALLERY_IMAGE_WIDTH__PX = 840;

    public static final int HOME_MINIFY_GALLERY_HEIGHT_PX = 1040;

    public static final int HOME_MINIFY_GALLERY_WIDTH_PX = 840;

    /**
     * The big image is 1080 by 1589, which is taller than it is wide.
     */
    public static final int HOME_BIGIMAGE_WIDTH_PX = 1080;

    public static final int HOME_BIGIMAGE_HEIGHT_PX = 1589;

    /**
     * The gallery is 1080 by 540, a 2:1 ratio.
     */
    public static final int HOME_GALLERY_WIDTH_PX = 1080;

    public static final int HOME_GALLERY_HEIGHT_PX = 540;

    /**
     * The colorful item is 510 by 340, a 3:2 ratio.
     */
    public static final int HOME_COLORFUL_ITEM_WIDTH_PX = 510;

    public static final int HOME_COLORFUL_ITEM_HEIGHT_PX = 340;
    
    /**
     * The colorful play item is 540 by 168, a wide strip.
     */
    public static final int HOME_COLORFUL_PLAY_ITEM_WIDTH_PX = 540;
    
    public static final int HOME_COLORFUL_PLAY_ITEM_HEIGHT_PX = 168;
    
    public static final int HOME_PRODUCT_LISTITEM_PRODUCT_INSIDE_IMG_WIDTH_PX = 192;

    public static final int HOME_PRODUCT_LISTITEM_PRODUCT_INSIDE_IMG_HEIGHT_PX = 192;

    public static final int HOME_PRODUCT_LISTITEM_PRODUCT_INSIDE_WIDTH_PX = 340;

    public static final int HOME_PRODUCT_LISTITEM_PRODUCT_INSIDE_HEIGHT_PX = 430;

    public static final int HOME_PRODUCT_LISTITEM_PRODUCT_INSIDE_IMGCONTAINER_WIDTH_PX = 360;

    public static final int HOME_PRODUCT_LISTITEM_PRODUCT_INSIDE_IMGCONTAINER_HEIGHT_PX = 312;

    /**
     * The star banner item is 370 px high and the product banner item is 480 px high.
     */
    public static final int HOME_BANNER_STAR_ITEM_HEIGHT_PX = 370;

    public static final int HOME_BANNER_PRODUCT_ITEM_HEIGHT_PX = 480;

    /**
     * The two-per-row item is 504 by 577. It holds a 312 px square image in a 540 by 432
     * container.
     */
    public static final int HOME_PRODUCT_2LISTITEM_PRODUCT_INSIDE_WIDTH_PX = 504;

    public static final int HOME_PRODUCT_2LISTITEM_PRODUCT_INSIDE_HEIGHT_PX = 577;

    public static final int HOME_PRODUCT_2LISTITEM_PRODUCT_INSIDE_IMG_WIDTH_PX = 312;

    public static final int HOME_PRODUCT_2LISTITEM_PRODUCT_INSIDE_IMG_HEIGHT_PX = 312;

    public static final int HOME_PRODUCT_2LISTITEM_PRODUCT_INSIDE_IMGCONTAINER_WIDTH_PX = 540;

    public static final int HOME_PRODUCT_2LISTITEM_PRODUCT_INSIDE_IMGCONTAINER_HEIGHT_PX = 432;

    /**
     * The recommend image is 1008 by 630, which reduces by 126 to an 8:5 ratio.
     */
    public static final int HOME_LISTITEM_RECOMMEND_IMAGE_WIDTH = 1008;

    public static final int HOME_LISTITEM_RECOMMEND_IMAGE_HEIGHT = 630;

    /**
     * The list_normal1 image is 1080 by 600, which reduces by 120 to a 9:5 ratio.
     */
    public static final int HOME_LISTITEM_LISTNORMAL1_IMAGE_WIDTH = 1080;

    public static final int HOME_LISTITEM_LISTNORMAL1_IMAGE_HEIGHT = 600;
}
