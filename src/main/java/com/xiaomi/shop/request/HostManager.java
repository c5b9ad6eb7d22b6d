/*
 * Builds the request URLs the app calls and writes login and platform cookies into the WebView
 * cookie store. A static initializer runs once at class load and uses ShopApp.isUserDebug() to
 * choose between test and production roots. Every URL getter then joins one of those roots with a
 * fixed path segment, so the choice holds for the life of the process. The nested Parameters class
 * supplies the parameter and cookie names, plus common values, that callers pair with these URLs.
 * On the cookie side, setLoginCookies turns the current login state into cookies, and
 * removeLoginCookies clears session cookies before putting the platform cookie back through
 * initSettingCookies.
 */
package com.xiaomi.shop.request;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.shop.util.Constants;
import com.xiaomi.shop2.ShopApp;
import com.xiaomi.shop2.util.Device;
import com.xiaomi.shop.util.UserClickStatistic;
import com.xiaomi.shop.xmsf.account.LoginManager;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Manage all HostUrl and add common parameters
 * 
 */
public class HostManager {
    private static final String TAG = "HostManager";

    /**
     * Holds only constants and no state: Keys names request parameters and cookies, and Values
     * holds the values most often sent with them.
     */
    public static final class Parameters {
        /**
         * Keys of all url
         * 
         */
        public static final class Keys {
            /**
             * keys of cookie
             */
            public static final String COOKIE_NAME_PLATFORM = "Android_native";
            public static final String SECURITY_PAYMENT_KEY = "security";

            /**
             * keys of post
             */
            public static final String COMPRESS = "compressed";
            public static final String COMPRESS_HEADER = "Compressed";
            /**
             * Also the cookie name that setLoginCookies uses to store the logged-in account's id
             * on both base domains.
             */
            public static final String USER_ID = "userId"; // 此处特指 account 项目分配的
                                                           // user id
            public static final String FCODE = "fcode";
            public static final String VERSION = "version";
            /**
             * Also the cookie name for the URL-encoded service token. It is set on the API host
             * and on each domain in the web-required token maps, and removeLoginCookies clears it
             * on DOMAIN_T_HD.
             */
            public static final String SERVICE_TOKEN = "serviceToken";// account
                                                                      // service
                                                                      // token
                                                                      // to
                                                                      // shop
                                                                      // service
                                                                      // token
            public static final String PASS_TOKEN = "passToken";// account
                                                                // pass token
            public static final String USER_NAME = "user_name";
            public static final String PAY_ONLINE_BANK = "payOnlineBank";
            public static final String SECURITY_CODE = "security_code";
            public static final String ORDER_ID = "order_id";
            public static final String CATEGORY_ID = "cateid";
            public static final String PRODUCT_ID = "product_id";
            public static final String GOODS_ID = "goods_id";
            public static final String PROMOTION_TYPE = "promotion_type";
            public static final String PROMOTION_ID = "promotion_id";
            public static final String PAGE_SIZE = "pagesize";
            public static final String PAGE_INDEX = "pageindex";
            public static final String HOME_ID = "home_id";
            public static final String ROOT_ID = "root_id";
            public static final String ITEM_ID = "item_id";
            public static final String ADDRESS_AREA = "area";//收货地址所属的三级地区 
            public static final String ADDRESS_CITY = "city_id";//收货地址所属的二级地区
            public static final String ADDRESS_DISTRICT = "district_id";//收货地址所属的一级地区
            public static final String ADDRESS_CONSIGNEE = "consignee";
            public static final String ADDRESS_ID = "address_id";
            public static final String ADDRESS_LOCATION = "address";//收货地址的具体信息
            public static final String ADDRESS_TEL = "tel";
            public static final String ADDRESS_ZIPCODE = "zipcode";
            public static final String ADDRESS_PROVINCE = "province_id";//收货地址所属的一级地区
            public static final String CONSUMPTION = "consumption";
            public static final String KEYWORD = "keyword";
            public static final String CHECKCODE_CODE = "checkcode";
            public static final String CHECKCODE_TYPE = "type";
            public static final String SERVICE_ID = "server_id";
            public static final String CHECKRESERVE = "checkreserve";
            public static final String MI_PHONE_TYPE = "phone_type";
            public static final String PACKAGE = "package";
            public static final String MIPHONE_SALES_RECORD_IMEI = "imei";
            public static final String MIPHONE_SALES_RECORD_UNIQUECODE = "uniquecode";
            public static final String CLIENT_ID = "client_id";
            public static final String SOURCE = "source";
            public static final String PROVINCE_NAME = "province";
            public static final String MIHOME_ID = "mihomeid";
            public static final String MIHOMEBUY_ID = "client_mihome_id";
            public static final String RESERVE_ID = "reserve_id";
            public static final String RESERVE_DATE = "reserve_date";
            /**
             * Same string as HOME_ID, so both constants name one parameter on the wire.
             */
            public static final String RESERVE_HOME_ID = "home_id";
            public static final String RESERVE_TYPE = "reserve_type";
            /**
             * Same string as MIPHONE_SALES_RECORD_IMEI, and the next key matches ADDRESS_TEL, so
             * these pairs cannot be told apart by the server.
             */
            public static final String REPAIR_PROGRESS_IMEI = "imei";
            public static final String REPAIR_PROGRESS_TEL = "tel";
            public static final String TELPHONE = "telphone";
            public static final String REQUEST_DATA = "requestData";
            public static final String DATA = "data";
            public static final String DESC = "desc";
            public static final String RECHARGE_PREVALUE = "pervalue";
            /**
             * Same string as CHECKCODE_TYPE; which meaning applies depends only on the endpoint it
             * is sent to.
             */
            public static final String RECHARGE_TYPE = "type";
            public static final String RECHARGE_NAME = "recharge_name";
            public static final String PHONE_MODEL = "phone_model";
            public static final String PHONE_DEVICE = "phone_device";
            public static final String COMMENT_CONTENT = "comment_content";
            public static final String SERVICE_GRADE = "service_grade";
            public static final String DELIVER_GRADE = "deliver_grade";
            public static final String QUALITY_GRADE = "quality_grade";
            /**
             * getUpdateLogURL sends this key with the value of Device.DISPLAY_DENSITY converted
             * through String.valueOf.
             */
            public static final String DEVICE_DENSITY = "display_density";
            public static final String PICKUP_ID = "pickup_id";
            public static final String ADAPT_PHONE = "adapt";
            public static final String ADAPT_SIMPLE = "simple";
            public static final String PRODUCT = "product";
        }

        /**
         * All values which used frequently
         * 
         */
        public static final class Values {
            public static final String CHECKCODE_TYPE_GET = "get";
            public static final String CHECKCODE_TYPE_CHECK = "check";
            public static final String ALIPAY_TYPE = "alipay";
            /**
             * The only int among the values, so a caller must turn it into text before putting it
             * in a request.
             */
            public static final int PAGESIZE_VALUE = 20;
            /**
             * getUpdateLogURL sends this value under Keys.CLIENT_ID.
             */
            public static final String CLIENT_ID = "YOUR_CLIENT_ID";
            public static final String SOURCE_SHAKE = "ernie";
            public static final String MIHOME_BUY_NULL = "client_mihome_id_null";
            public static final String SOURCE_FCODE = "fcode";
            public static final String ADAPT_SIMPLE_VALUE = "2";
            /**
             * initSettingCookies stores this value under the cookie named by
             * Keys.COOKIE_NAME_PLATFORM, so each base domain gets that name set to this value.
             */
            public static final String COOKIE_VALUE_PLATFROM = "platform";
        }
    }

    // domain
    public static final String DOMAIN_BASE = "vendor.example";
    /**
     * The private two-argument setCookie writes every cookie to both DOMAIN_BASE and this domain.
     */
    public static final String DOMAIN_BASE2 = "brand.example";
    /**
     * The only domain from which removeLoginCookies explicitly deletes the service-token cookie.
     */
    public static final String DOMAIN_T_HD = "t.hd." + DOMAIN_BASE;
    /**
     * setLoginCookies sets the pass-token cookie only on this host.
     */
    public static final String DOMAIN_ACCOUNT = "account." + DOMAIN_BASE;

    // format url
    public static final String FORMAL_DOMAIN_APP_SHOPAPI = "app.shopapi." + DOMAIN_BASE;
    // for test server you can use:
    public static final String TEST_DOMAIN_APP_SHOPAPI = "app.shopapi." + DOMAIN_BASE;
    /**
     * Blank final that the static block fills in; setLoginCookies sets the service-token cookie on
     * this host.
     */
    public static final String DOMAIN_APP_SHOPAPI;
       /**
        * Both roots end in "/pad/", so every path segment below is appended without a leading
        * slash; the test root also puts "test." in front of the test domain.
        */
       public static final String FORMAL_URL_XIAOMI_SHOPAPI_ROOT = "http://"+FORMAL_DOMAIN_APP_SHOPAPI+"/pad/";
       public static final String TEST_URL_XIAOMI_SHOPAPI_ROOT = "http://test."+TEST_DOMAIN_APP_SHOPAPI+"/pad/";
        /**
         * Filled in by the static block; in this class only getCheckVCode builds on this
         * mobile-site root.
         */
        public static final String URL_XIAOMI_M;
        /**
         * Derived in the static block from the main root as its "product/" and "pay/" sub-roots.
         */
        public static final String URL_XIAOMI_SHOPAPI_PRODUCT;
        public static final String URL_XIAOMI_SHOPAPI_PAY;

        public static final String URL_XIAOMI_SHOPAPI_ROOT;
       public static final String FORMAL_URL_XIAOMI_M = "http://m.vendor.example/";
        public static final String TEST_URL_XIAOMI_M = "http://mtest.n.vendor.example/";

    static {
        // Runs once when the class loads; the debug flag picks test or production separately for
        // each of the three roots.
        DOMAIN_APP_SHOPAPI = ShopApp.isUserDebug() ? TEST_DOMAIN_APP_SHOPAPI : FORMAL_DOMAIN_APP_SHOPAPI;
        // The two mobile-site constants are declared below this block, but they are constant
        // expressions, so they already hold their values here; a non-constant initializer there
        // would still be null at this point.
        URL_XIAOMI_M = ShopApp.isUserDebug() ? TEST_URL_XIAOMI_M : FORMAL_URL_XIAOMI_M;
        URL_XIAOMI_SHOPAPI_ROOT = ShopApp.isUserDebug() ? TEST_URL_XIAOMI_SHOPAPI_ROOT : FORMAL_URL_XIAOMI_SHOPAPI_ROOT;
        // Derived after the root is picked, so both sub-roots follow the same choice; with a root
        // R, this gives R + "product/", and getCategory then returns R + "product/category".
        URL_XIAOMI_SHOPAPI_PRODUCT = URL_XIAOMI_SHOPAPI_ROOT + "product/";
        URL_XIAOMI_SHOPAPI_PAY = URL_XIAOMI_SHOPAPI_ROOT + "pay/";
    }

    /**
     * Unlike the roots above, these absolute URLs are fixed and do not follow the debug flag.
     */
    public static final String URL_XIAOMI_SHOP_PAYMENT_EXPLAIN = "http://faq.vendorcn.example/?note/view/19.html";
    /**
     * Ends with the empty phone_type parameter, so a caller appends the phone type value directly
     * to this string.
     */
    public static final String URL_XIAOMI_SHOP_MIPHONE_IMMEDIATELY_BUY_URL = "http://m.vendor.example/index.html#ac=home&op=selectversion&phone_type=";
    public static final String URL_XIAOMI_SHOP_GUEST_URL = "http://bbs.vendorcn.example/thread-5295957-1-1.html";
    public final static String URL_UPDATE_BASE = "http://update.vendoros.example/updates/update_info/";
    /**
     * Only a path starting with "/", so a caller must put a scheme and host in front of it.
     */
    public static final String URL_PAY_RESULT_PATH = "/api/bill/informchargeresult.do";

    // directory part
    public static final String DIRECTORY_CATEGORY = "category";
    /**
     * These segments have no leading slash because every root ends in "/". The getter, not the
     * constant, decides whether a segment goes under the main, product, pay or mobile-site root.
     */
    public static final String DIRECTORY_CATEGORY_TREE = "categoryTree";
    public static final String DIRECTORY_PRODUCT = "allProductList";
    public static final String DIRECTORY_PAYMENT_MODE = "banklist";
    public static final String DIRECTORY_ALIPAY = "alipay";
    /**
     * Appended to the product sub-root by getProductDetails, giving product root + "view".
     */
    public static final String DIRECTORY_PRODUCT_DETAILS = "view"; // 包含 product
                                                                   // 和 goods
    public static final String DIRECTORY_RECOMMEND_PRODUCT = "relatedGoods";
    /**
     * A segment with its own "/" adds a further path level under the main root, for example root +
     * "shopping/cartList".
     */
    public static final String DIRECTORY_SHOPPING_CARTLIST = "shopping/cartList";
    public static final String DIRECTORY_CHECKOUT = "order/checkout";
    public static final String DIRECTORY_CHECKOUT_SUBMIT = "order/getpayment";
    public static final String DIRECTORY_ORDER_SUBMIT = "order/submit";
    public static final String DIRECTORY_SHOPPING_COUNT = "shopping/count";
    public static final String DIRECTORY_USERINFO = "user/contactInfo";
    public static final String DIRECTORY_HOME_INDEX = "home/index";
    public static final String DIRECTORY_LOTTERY_INDEX = "activity/index";
    public static final String DIRECTORY_HOME_ACTIVITY_TYPE = "home/activityTypePhoto";
    public static final String DIRECTORY_COMBO_LIST = "shopping/styleList";
    public static final String DIRECTORY_ADD_SHOPPING = "shopping/addCart";
    public static final String DIRECTORY_MUTI_ADD_SHOPPING = "shopping/multiAddCart";
    public static final String DIRECTORY_ADDRESSINFO_LIST = "address/list";
    public static final String DIRECTORY_DELETE_CART = "shopping/delCart";
    public static final String DIRECTORY_EDIT_CONSUMPTION = "shopping/editConsumption";
    public static final String DIRECTORY_REPAIR_LIST = "service/repairList";
    public static final String DIRECTORY_ADDRESSINFO_DEL = "address/del";
    public static final String DIRECTORY_REPAIR_VIEW = "service/repairView";
    public static final String DIRECTORY_FCODE_CHECK = "mione/CheckFcode";
    public static final String DIRECTORY_XIAOMI_VIEW = "xiaomi/view";
    public static final String DIRECTORY_VALIDATE_COUPON = "user/validateCoupon";
    public static final String DIRECTORY_USER_COUPON = "user/coupon";
    public static final String DIRECTORY_ORDER_COUPON = "order/coupon";
    public static final String DIRECTORY_LUCKY_SHAKE = "ernie/rock";
    public static final String DIRECTORY_ADDRESSINFO_EDIT = "address/save";
    public static final String DIRECTORY_ADDRESSINFO_ADD = "address/add";
    public static final String DIRECTORY_ADAPT_PHONE_LIST = "phoneAdapt";
    public static final String DIRECTORY_DEFENSE_HACKER_CHECKCODE = "checkcode/get";
    public static final String DIRECTORY_SERVICE_TOKENS = "eshop/list";
    public static final String DIRECTORY_SHAKE_CUP = "ernie/hitlist";
    public static final String DIRECTORY_SHAKE_MY_HISTORY = "ernie/history";
    public static final String DIRECTORY_USER_REMIND = "user/remain";
    public static final String DIRECTORY_STATION_PROVINCE_LIST = "mihome/stationList";
    public static final String DIRECTORY_STATION_DETAIL = "mihome/stationData";
    public static final String DIRECTORY_MISTATION_DETAIL = "mihome/servicePoint";
    public static final String DIRECTORY_MIHOME_CITY_LIST = "mihome/mihomeList";
    public static final String DIRECTORY_MIHOME_DETAIL = "mihome/mihomeData";
    public static final String DIRECTORY_MIPHONE_SALES_RECORD = "bsapi/salesinfo";
    public static final String DIRECTORY_MIHOME_RESERVE_LIST = "mihome/reserveList";
    public static final String DIRECTORY_MIHOME_RESERVE_INFO = "mihome/reserveInfo";
    public static final String DIRECTORY_MIHOME_MIHOME_RESERVE_LIST = "mihome/mihomereserveList";
    public static final String DIRECTORY_MIHOME_TIME_LIST = "mihome/timeList";
    public static final String DIRECTORY_MIHOME_CREATE_RESERVE = "mihome/createReserve";
    public static final String DIRECTORY_MIHOME_CANCELRESERVE = "mihome/cancelReserve";
    public static final String DIRECTORY_MIHOME_STORAGE = "xms/getstorage";
    public static final String DIRECTORY_REPAIR_PROGRESS = "xms/service";
    public static final String DIRECTORY_ORDER_EDIT = "order/updateHandler";
    public static final String DIRECTORY_ORDER_EXPRESS = "order/express";
    public static final String DIRECTORY_SEND_MESSAGE = "pvcode/index";
    /**
     * getUpdateURL uses this segment, while the next one is the base of the query-string URL that
     * getUpdateLogURL builds.
     */
    public static final String DIRECTORY_CHECK_UPDATE = "apkversion/padUpdate";
    public static final String DIRECTORY_UPDATE_INFO = "apkversion/info";
    public static final String DIRECTORY_CHECK_MESSAGE_CODE = "pvcode/check";
    /**
     * Appended to the pay sub-root by getUPPaySecurityPay.
     */
    public static final String DIRECTORY_UPPAY = "upmp_securitypay";
    public static final String DIRECTORY_RECHARGE_ALIPAY = "recharge_alipay";
    public static final String DIRECTORY_ORDER_LIST = "order/listv2";
    public static final String DIRECTORY_ORDER_VIEW = "order/viewv2";
    public static final String DIRECTORY_ORDER_CANCEL = "order/cancel";
    public static final String DIRECTORY_ORDER_REGION_PAYMENT = "order/getRegionPayment";
    public static final String DIRECTORY_SECURITY_PAY = "securitypay";
    /**
     * Appended to the main root, not the pay sub-root, by getRechargeSecurityPay.
     */
    public static final String DIRECTORY_RECHARGE_SECURITY_PAY = "recharge/bankgo";
    public static final String DIRECTORY_RECHAREGE_PRODUCTLIST = "recharge/productList";
    public static final String DIRECTORY_RECHAREGE_MOBILEPRE = "recharge/mobilePre";
    public static final String DIRECTORY_RECHAREGE_MOBILEDO = "recharge/mobileDo";
    public static final String DIRECTORY_SHOW_CHAT = "helper/scale";
    public static final String DIRECTORY_COCACOLA = "ernie/colarock";
    /**
     * Appended to the product sub-root. The next two segments carry their own "product/" prefix
     * and go under the main root, so all three end up under the same "product/" level.
     */
    public static final String DIRECTORY_SEARCHPRODUCT = "xmSearch";
    public static final String DIRECTORY_PRODUCT_EXPANDSEARCH = "product/expandSearch";
    public static final String DIRECTORY_PRODUCT_HOTSEARCH = "product/searchWords";
    public static final String DIRECTORY_RECHARGE_CANCLE_ORDER = "recharge/cancleOrder";
    public static final String DIRECTORY_RECHARGE_ORDER_LIST = "recharge/orderList";
    public static final String DIRECTORY_RECHARGE_ORDER_VIEW = "recharge/orderView";
    public static final String DIRECTORY_USER_SALE_OUT_REG = "user/saleoutReg";
    public static final String DIRECTORY_NEW_COMMENT_UP = "newcomment/up";
    public static final String DIRECTORY_NEW_COMMENT_DOWN = "newcomment/down";
    public static final String DIRECTORY_NEW_COMMENT_REPLY_LIST = "newcomment/getReplyList";
    public static final String DIRECTORY_NEW_COMMENT_REPLY = "newcomment/reply";
    public static final String DIRECTORY_COMMENT_LIST = "newcomment/getList";
    public static final String DIRECTORY_COMMENT_DETAIL = "comment/getDetail";
    public static final String DIRECTORY_COMMENT_TOTAL = "comment/getTotal";
    public static final String DIRECTORY_COMMENT_GOODS_LIST = "comment/getGoodsList";
    public static final String DIRECTORY_COMMENT_ADD = "comment/add";
    public static final String DIRECTORY_MIHOME_SIGNIN = "mihome/signin";
    public static final String DIRECTORY_MIHOME_SIGNIN_INFO = "mihome/signinfo";
    public static final String DIRECTORY_FAV_IDS = "user/favoriteIds";
    public static final String DIRECTORY_REGION = "address/getAllAddress";
    public static final String DIRECTORY_TV_REGION = "address/getInfo";
    public static final String DIRECTORY_SPLASH = "home/welcome";
    public static final String DIRECTORY_USER_FAVORITELIST = "user/favoriteList";
    public static final String DIRECTORY_USER_FAVORITEADD = "user/favoriteAdd";
    public static final String DIRECTORY_USER_FAVORITEDROP = "user/favoriteDrop";
    /**
     * A file name appended to the mobile-site root by getCheckVCode, not to the API root.
     */
    public static final String DIRECTORY_CHECKCODE = "checkcode.php";
    public static final String DIRECTORY_PAD_HOME = "home/padIndex";
    public static final String DIRECTORY_ORDER_DELIVERLIST = "order/deliverList";
    public static final String DIRECTORY_ACTIVITY = "activity/control";
    
    /**
     * Formats root + "apkversion/info?v=" + version + "&client_id=" + Values.CLIENT_ID +
     * "&display_density=" + density. The version text is inserted without encoding, so it must
     * already be valid in a query string, and a null version would appear as "null".
     */
    public static String getUpdateLogURL(String version){
        return String.format("%s%s?v=%s&%s=%s&%s=%s", URL_XIAOMI_SHOPAPI_ROOT, DIRECTORY_UPDATE_INFO, version, Parameters.Keys.CLIENT_ID,
                Parameters.Values.CLIENT_ID, Parameters.Keys.DEVICE_DENSITY, String.valueOf(Device.DISPLAY_DENSITY));
    }
    
    /**
     * Like every getter below, this is stateless and builds a new string on each call from a root
     * fixed at class load.
     */
    public static String getCocacola() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_COCACOLA;
    }

    public static String getUpdateURL() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_CHECK_UPDATE;
    }

    public static String getRechargeOrderList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_RECHARGE_ORDER_LIST;
    }

    public static String getRechargeOrderView() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_RECHARGE_ORDER_VIEW;
    }

    public static String getRechargeCancleOrder() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_RECHARGE_CANCLE_ORDER;
    }

    public static String getOrderList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ORDER_LIST;
    }

    public static String getOrderView() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ORDER_VIEW;
    }

    public static String getCancelOrder() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ORDER_CANCEL;
    }

    /**
     * Uses the product sub-root, so the result is main root + "product/category".
     */
    public static String getCategory() {
        return URL_XIAOMI_SHOPAPI_PRODUCT + DIRECTORY_CATEGORY;
    }

    public static String getCategoryTree() {
        return URL_XIAOMI_SHOPAPI_PRODUCT + DIRECTORY_CATEGORY_TREE;
    }

    public static String getProduct() {
        return URL_XIAOMI_SHOPAPI_PRODUCT + DIRECTORY_PRODUCT;
    }

    /**
     * Uses the pay sub-root, giving main root + "pay/banklist".
     */
    public static String getPaymentMode() {
        return URL_XIAOMI_SHOPAPI_PAY + DIRECTORY_PAYMENT_MODE;
    }

    public static String getAlipay() {
        return URL_XIAOMI_SHOPAPI_PAY + DIRECTORY_ALIPAY;
    }

    public static String getRechargeAlipay() {
        return URL_XIAOMI_SHOPAPI_PAY + DIRECTORY_RECHARGE_ALIPAY;
    }

    public static String getSecurityPay() {
        return URL_XIAOMI_SHOPAPI_PAY + DIRECTORY_SECURITY_PAY;
    }

    /**
     * Appends to the main root, so the result lies outside the "pay/" level that the other
     * security-pay getters use.
     */
    public static String getRechargeSecurityPay() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_RECHARGE_SECURITY_PAY;
    }

    public static String getUPPaySecurityPay() {
        return URL_XIAOMI_SHOPAPI_PAY + DIRECTORY_UPPAY;
    }

    public static String getProductDetails() {
        return URL_XIAOMI_SHOPAPI_PRODUCT + DIRECTORY_PRODUCT_DETAILS;
    }

    public static String getRecommendProduct() {
        return URL_XIAOMI_SHOPAPI_PRODUCT + DIRECTORY_RECOMMEND_PRODUCT;
    }

    public static String getShoppingCartList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_SHOPPING_CARTLIST;
    }

    public static String getCheckout() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_CHECKOUT;
    }

    public static String getCheckoutSubmit() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_CHECKOUT_SUBMIT;
    }

    public static String getOrderSubmit() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ORDER_SUBMIT;
    }

    public static String getShoppingCount() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_SHOPPING_COUNT;
    }

    public static String getUserInfo() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_USERINFO;
    }

    public static String getHome() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_HOME_INDEX;
    }

    public static String getLottery() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_LOTTERY_INDEX;
    }

    public static String getHomeActivityTypePhoto() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_HOME_ACTIVITY_TYPE;
    }

    public static String getComboList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_COMBO_LIST;
    }

    public static String getAddShopping() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ADD_SHOPPING;
    }

    public static String getMutiAddShopping() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MUTI_ADD_SHOPPING;
    }

    public static String getAddressInfo() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ADDRESSINFO_LIST;
    }

    public static String getDelAddressInfo() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ADDRESSINFO_DEL;
    }

    public static String getDeleteCart() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_DELETE_CART;
    }

    public static String getEditConsumption() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_EDIT_CONSUMPTION;
    }

    public static String getRepairList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_REPAIR_LIST;
    }

    public static String getRepairView() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_REPAIR_VIEW;
    }

    public static String getCheckFcode() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_FCODE_CHECK;
    }
    
    
    public static String getActivity() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ACTIVITY;
    }

    /**
     * The only getter built on the mobile-site root; it follows the debug flag through that root.
     */
    public static String getCheckVCode() {
        return URL_XIAOMI_M + DIRECTORY_CHECKCODE;
    }

    public static String getMiPhoneDetail() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_XIAOMI_VIEW;
    }

    public static String getValidateCoupon() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_VALIDATE_COUPON;
    }

    public static String getUserCoupon() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_USER_COUPON;
    }

    public static String getOrderCoupon() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ORDER_COUPON;
    }

    public static String getLuckyShake() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_LUCKY_SHAKE;
    }

    public static String getEditAddressInfo() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ADDRESSINFO_EDIT;
    }

    public static String getAddAddressInfo() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ADDRESSINFO_ADD;
    }

    /**
     * Uses the product sub-root, giving main root + "product/phoneAdapt".
     */
    public static String getAdaptPhoneInfo() {
        return URL_XIAOMI_SHOPAPI_PRODUCT + DIRECTORY_ADAPT_PHONE_LIST;
    }

    public static String getDefenseCheckCode() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_DEFENSE_HACKER_CHECKCODE;
    }

    public static String getServiceTokens() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_SERVICE_TOKENS;
    }

    public static String getShakeCup() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_SHAKE_CUP;
    }

    public static String getShakeMyHistory() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_SHAKE_MY_HISTORY;
    }

    public static String getRemindCount() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_USER_REMIND;
    }

    public static String getStationProvinceList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_STATION_PROVINCE_LIST;
    }

    public static String getStationDetailInProvince() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_STATION_DETAIL;
    }

    public static String getMiStationDetail() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MISTATION_DETAIL;
    }

    public static String getMiHomeCityList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_CITY_LIST;
    }

    public static String getMiHomeDetail() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_DETAIL;
    }

    public static String getReserveList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_RESERVE_LIST;
    }

    public static String getReserveInfo() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_RESERVE_INFO;
    }

    public static String getMihomeReserveList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_MIHOME_RESERVE_LIST;
    }

    public static String getMihomeTimeList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_TIME_LIST;
    }

    public static String getMihomeCreateReserve() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_CREATE_RESERVE;
    }

    public static String getRepairProgress() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_REPAIR_PROGRESS;
    }

    public static String getMiPhoneSalesRecord() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIPHONE_SALES_RECORD;
    }

    public static String getEditOrder() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ORDER_EDIT;
    }

    public static String getSendMessage() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_SEND_MESSAGE;
    }

    public static String getCheckMessageCode() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_CHECK_MESSAGE_CODE;
    }

    public static String getCancelReserve() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_CANCELRESERVE;
    }

    public static String getMihomeSignin() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_SIGNIN;
    }

    public static String getMihomeSignInfo() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_SIGNIN_INFO;
    }

    public static String getRechargeProductList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_RECHAREGE_PRODUCTLIST;
    }

    public static String getRechargeMobliePre() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_RECHAREGE_MOBILEPRE;
    }

    public static String getRechargeMoblieDo() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_RECHAREGE_MOBILEDO;
    }

    public static String getShowChatList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_SHOW_CHAT;
    }

    /**
     * Product sub-root plus "xmSearch".
     */
    public static String getSearchProduct() {
        return URL_XIAOMI_SHOPAPI_PRODUCT + DIRECTORY_SEARCHPRODUCT;
    }

    public static String getSaleOutReg() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_USER_SALE_OUT_REG;
    }

    public static String getCommentList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_COMMENT_LIST;
    }

    public static String getNewCommentUp() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_NEW_COMMENT_UP;
    }

    public static String getNewCommentDown() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_NEW_COMMENT_DOWN;
    }

    public static String getNewCommentReplyList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_NEW_COMMENT_REPLY_LIST;
    }

    public static String getNewCommentReply() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_NEW_COMMENT_REPLY;
    }

    public static String getCommentDetail() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_COMMENT_DETAIL;
    }

    public static String getCommentTotal() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_COMMENT_TOTAL;
    }

    public static String getCommentGoodsList() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_COMMENT_GOODS_LIST;
    }

    public static String getCommentAdd() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_COMMENT_ADD;
    }

    public static String getOrderExpress() {

        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ORDER_EXPRESS;
    }

    public static String getMihomeStorage() {

        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_MIHOME_STORAGE;

    }

    public static String getFavoriteList() {

        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_USER_FAVORITELIST;

    }

    public static String getFavoriteAdd() {

        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_USER_FAVORITEADD;

    }

    public static String getFavoriteDrop() {

        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_USER_FAVORITEDROP;

    }

    /**
     * Main root plus a segment that already begins with "product/", so the path sits under the
     * same level as the product sub-root.
     */
    public static String getHotSearch() {

        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_PRODUCT_HOTSEARCH;

    }

    public static String getExpandSearch() {

        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_PRODUCT_EXPANDSEARCH;

    }

    public static String getSplash() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_SPLASH;
    }

    public static String getRegionPayment() {

        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_ORDER_REGION_PAYMENT;
    }

    public static String getTVRegion() {

        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_TV_REGION;
    }

    public static String getRegion() {

        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_REGION;
    }

    public static String getPadHome() {
        return URL_XIAOMI_SHOPAPI_ROOT + DIRECTORY_PAD_HOME;

    }

    public static String getFavIds() {
        return URL_XIAOMI_SHOPAPI_ROOT+DIRECTORY_FAV_IDS;
    }
    
    /**
     * Main root plus "order/deliverList"; like the others, it has no query parameters.
     */
    public static String getDeliverList(){
        return URL_XIAOMI_SHOPAPI_ROOT+DIRECTORY_ORDER_DELIVERLIST;
    }

    /**
     * set cookie
     */
    private static void setCookie(Context context, String key, String value) {
        // Writes the same pair to both base domains, and each write syncs on its own.
        setCookie(context, key, value, DOMAIN_BASE);
        setCookie(context, key, value, DOMAIN_BASE2);
    }

    public static void setCookie(Context context, String key, String value, String domain) {
        // createInstance must come before the CookieSyncManager.getInstance() call below, which
        // throws when no instance has been created.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // The null check skips the whole write, including the sync, when no CookieManager is
        // returned.
        if (cookieManager != null) {
            // For key "userId", value "42" and domain D, this builds "userId=42; domain=D". It has
            // no expiry, so it is a session cookie, and the value is not encoded here; callers
            // encode tokens themselves.
            String cookie = key + "=" + value + "; domain=" + domain;
            cookieManager.setCookie(domain, cookie);
            // Flushes the in-memory cookie store to persistent storage right after each write.
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * remove cookie
     */
    private static void removeCookie(Context context, String keyToRemove, String domain) {
        // Reads the single "a=1; b=2" header string that the store returns for the domain, then
        // rewrites each matching cookie.
        CookieManager cookieManager = CookieManager.getInstance();
        CookieSyncManager.createInstance(context);
        String cookieList = cookieManager.getCookie(domain);
        if (cookieList != null) {
            // After splitting on ";", every piece except the first starts with a space, which the
            // trim below removes before the name is compared.
            String[] cookies = cookieList.split(";");
            for (String cookie : cookies) {
                String[] kv = cookie.split("=");
                // A piece with no "=", or one like "k=" whose trailing empty part String.split
                // drops, has fewer than two parts and is skipped, so an empty-valued cookie is
                // never removed here.
                if (kv.length < 2) {
                    continue;
                }
                // Only the text before the first "=" is used as the name, so a value that itself
                // contains "=" still matches correctly.
                String key = kv[0].trim();

                if (TextUtils.equals(key, keyToRemove)) {
                    // Overwrites the cookie with an empty value and a negative expiry so the store
                    // drops it. This runs, and syncs, once for every piece that matches.
                    String cookieToRemove = keyToRemove + "=" + ";domain=" + domain + ";expires=-1";
                    cookieManager.setCookie(domain, cookieToRemove);
                    CookieSyncManager.getInstance().sync();
                }
            }
        }
    }

    /**
     * set user login status as cookies
     */
    public static void setLoginCookies(Context context) {
        // Does nothing when no one is logged in, so a logged-out state writes no cookies at all.
        LoginManager loginManger = LoginManager.getInstance();
        if (loginManger.hasLogin()) {
            // The user id goes to both base domains through the private two-argument setCookie.
            setCookie(context, Parameters.Keys.USER_ID, loginManger.getUserId());
            // Looks up the token for the default service id; if that lookup gives null,
            // serviceToken stays null and the cookie below is skipped.
            String serviceToken = loginManger.getExtendedAuthToken(Constants.Account.DEFAULT_SERVICE_ID) == null ? null
                    : loginManger.getExtendedAuthToken(Constants.Account.DEFAULT_SERVICE_ID).authToken;
            if (!TextUtils.isEmpty(serviceToken)) {
                // The token is URL-encoded so that characters like ";" or "=" cannot break the
                // cookie string built by setCookie, and it is set only on the API host.
                setCookie(context, Parameters.Keys.SERVICE_TOKEN, URLEncoder.encode(serviceToken), DOMAIN_APP_SHOPAPI);
            }

            // With a pass token, only the account-domain cookie is set. Without one, the
            // web-required service tokens are written instead, and a click statistic with a
            // different last argument records which branch ran.
            String passToken = loginManger.getPassToken();
            if (!TextUtils.isEmpty(passToken)) {
                UserClickStatistic.addOne("ST", "", "NS");
                setCookie(context, Parameters.Keys.PASS_TOKEN, passToken, DOMAIN_ACCOUNT);
            } else {
                UserClickStatistic.addOne("ST", "", "S");
                setWebRequiredServiceTokens(context);
            }
        }
    }

    /**
     * set service tokens for webkit required
     */
    private static void setWebRequiredServiceTokens(Context context) {
        // Writes the cached tokens first and the freshly fetched tokens second. For a domain
        // present in both maps, the second write replaces the first cookie of the same name, so
        // the fresh token wins.
        LoginManager loginManger = LoginManager.getInstance();
        Map<String, ExtendedAuthToken> serviceTokens = loginManger.getWebRequiredCachedServiceTokens();
        setServiceTokenCookies(context, serviceTokens);

        serviceTokens = loginManger.getWebRequiredServiceTokens();
        setServiceTokenCookies(context, serviceTokens);
    }

    /**
     * set service tokens as cookies
     */
    private static void setServiceTokenCookies(Context context, Map<String, ExtendedAuthToken> tokens) {
        // A null map writes nothing. Each entry key is used as the cookie domain, and the entry's
        // authToken is URL-encoded as the value.
        if (tokens != null) {
            for (Map.Entry<String, ExtendedAuthToken> entry : tokens.entrySet()) {
                setCookie(context, Parameters.Keys.SERVICE_TOKEN, URLEncoder.encode(entry.getValue().authToken), entry.getKey());
            }
        }
    }

    /**
     * remove all login cookie
     */
    public static void removeLoginCookies(Context context) {
        // remove session cookies
        CookieManager.getInstance().removeSessionCookie();
        // remove service token of web required url.
        removeCookie(context, Parameters.Keys.SERVICE_TOKEN, DOMAIN_T_HD);
        // removeCookie has already called createInstance, so getInstance here has an instance to
        // return.
        CookieSyncManager.getInstance().sync();

        // removeSessionCookie also drops the platform cookie, because setCookie writes it without
        // an expiry, so it is written again here.
        initSettingCookies(context);
    }

    /**
     * set initial setting cookies like the platform.
     */
    public static void initSettingCookies(Context context) {
        // Writes the platform name and value to both base domains; removeLoginCookies also calls
        // this after clearing cookies.
        setCookie(context, Parameters.Keys.COOKIE_NAME_PLATFORM, Parameters.Values.COOKIE_VALUE_PLATFROM);
    }

}
