package com.xiaomi.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

/**
 * The API of the shop's other clients, under /v1/: the push reg ids the app reports (data
 * "pushRegIds": reg id to its device, product and user), and the phone version's start-up, tab,
 * page and counter calls, answered from data "v1" (splash, ad, motto, tab configuration, jump
 * targets by key, the home, recommend, activity and user-centre sections and the URL patterns of
 * product and category pages), "products", "categories", "orders", "comments" and "coupons".
 * A section is {view_type, body, action}; a body or item naming a product_id shows that product
 * (name, brief, prices, image) and, without an action of its own, opens the product's page.
 */
class V1Api {

    static void register(final ShopServer server) {
        server.route("/v1/msg_center/collect_regid", call -> {
            JSONObject device = new JSONObject(true);
            device.put("device", call.param("device"));
            device.put("product", call.param("product"));
            device.put("appOthers", call.param("appOthers"));
            device.put("userId", call.cookies.get("userId"));
            server.map("pushRegIds").put(call.param("regId"), device);
            return new JSONObject();
        });
        server.route("/v1/msg_center/cancel_regid", call -> {
            server.map("pushRegIds").remove(call.param("regId"));
            return new JSONObject();
        });

        server.route("/v1/app/start", call -> {
            JSONObject v1 = v1(server);
            JSONObject reply = new JSONObject(true);
            // a login whose token the server no longer knows must be renewed
            String userId = call.cookies.get("userId");
            JSONObject account = userId == null ? null : server.accountById(userId);
            reply.put("token_expire", userId != null
                    && (account == null || !account.getString("serviceToken").equals(call.cookies.get("serviceToken"))));
            reply.put("tabCfg", v1.getJSONObject("tabCfg"));
            reply.put("adInfo", withJumpText(v1.getJSONObject("adInfo")));
            reply.put("splash", withJumpText(v1.getJSONObject("splash")));
            reply.put("motto", v1.getString("motto"));
            return reply;
        });
        server.route("/v1/app/jumpInfo", call -> {
            JSONObject jump = v1(server).getJSONObject("jumpInfos").getJSONObject(call.param("jump_key"));
            if (jump == null) {
                throw new ShopServer.ApiError(404, "No such jump key: " + call.param("jump_key"));
            }
            return jump;
        });
        server.route("/v1/app/motto", call -> v1(server).getString("motto"));
        server.route("/v1/app/tabCfg", call -> v1(server).getJSONObject("tabCfg"));

        server.route("/v1/user/counter", call -> {
            JSONObject reply = new JSONObject(true);
            int payment = 0;
            int delivery = 0;
            int uncomment = 0;
            JSONArray plugins = new JSONArray();
            JSONObject account = loggedIn(call);
            if (account != null) {
                for (Object order : server.userList("orders", account)) {
                    if (((JSONObject) order).getIntValue("order_status") == UserApi.STATUS_WAITING_PAYMENT) {
                        payment++;
                    }
                }
                Set<JSONObject> onTheirWay = new HashSet<JSONObject>();
                for (JSONObject[] pair : UserApi.deliveriesOnTheirWay(server, account)) {
                    onTheirWay.add(pair[0]);
                }
                delivery = onTheirWay.size();
                uncomment = UserApi.toReview(server, account).size();
                int coupons = 0;
                for (Object item : server.data.getJSONArray("coupons")) {
                    JSONObject coupon = (JSONObject) item;
                    if (account.getString("userId").equals(coupon.getString("userId")) && !coupon.getBooleanValue("used")
                            && coupon.getLongValue("endTime") * 1000 > System.currentTimeMillis()) {
                        coupons++;
                    }
                }
                plugins.add(new JSONObject(true).fluentPut("plugin_id", "107").fluentPut("count", coupons)
                        .fluentPut("tip", coupons > 0 ? coupons + " to use" : ""));
            }
            int total = payment + delivery + uncomment;
            for (Object plugin : plugins) {
                total += ((JSONObject) plugin).getIntValue("count");
            }
            reply.put("total_count", total);
            reply.put("payment_count", payment);
            reply.put("delivery_count", delivery);
            reply.put("uncomment_count", uncomment);
            reply.put("plugin_count", plugins);
            return reply;
        });

        server.route("/v1/home/app", call -> homePage(server, v1(server).getJSONObject("home")));
        server.route("/v1/home/recommend", call -> homePage(server, v1(server).getJSONObject("recommend")));
        server.route("/v1/home/activity", call -> homePage(server, v1(server).getJSONObject("activity")));

        server.route("/v1/category/app", call -> {
            // a title and a group of its children's cells for each category of the tree
            JSONArray reply = new JSONArray();
            for (Object item : server.data.getJSONArray("categories")) {
                JSONObject category = (JSONObject) item;
                reply.add(new JSONObject(true).fluentPut("view_type", "category_title")
                        .fluentPut("body", new JSONObject(true).fluentPut("category_name", category.getString("cat_name"))
                                .fluentPut("category_more_name", category.getString("description")))
                        .fluentPut("action", urlAction(String.format(v1(server).getString("categoryUrl"),
                                category.getString("cat_id")))));
                JSONArray cells = new JSONArray();
                for (Object childItem : category.getJSONArray("children")) {
                    JSONObject child = (JSONObject) childItem;
                    JSONObject product = child.containsKey("product_id") ? PadApi.product(server, child.getString("product_id")) : null;
                    String path = child.containsKey("link_url") ? child.getString("link_url")
                            : product != null ? String.format(v1(server).getString("productUrl"), product.getString("product_id"))
                            : String.format(v1(server).getString("categoryUrl"), child.getString("cat_id"));
                    cells.add(new JSONObject(true).fluentPut("img_url", product != null ? product.getString("image_url")
                            : "http://img.shop.example/img/cat-" + child.getString("cat_id") + ".png")
                            .fluentPut("action", urlAction(path)));
                }
                reply.add(new JSONObject(true).fluentPut("view_type", "category_group")
                        .fluentPut("body", new JSONObject(true).fluentPut("col_span", 3).fluentPut("w", 360)
                                .fluentPut("h", 240).fluentPut("items", cells)));
            }
            return reply;
        });

        server.route("/v1/user/center", call -> {
            JSONObject reply = new JSONObject(true);
            JSONObject account = loggedIn(call);
            if (account != null) {
                String userId = account.getString("userId");
                reply.put("contact_info", new JSONObject(true).fluentPut("user_id", userId)
                        .fluentPut("user_name", account.getString("userName"))
                        .fluentPut("avatar_url", "http://img.shop.example/img/avatar-" + userId + ".png")
                        .fluentPut("e_user_id", new BigInteger(1, MessageDigest.getInstance("MD5")
                                .digest(userId.getBytes("UTF-8"))).toString(16)));
            }
            reply.put("sections", sections(server, v1(server).getJSONArray("userCenter")));
            return reply;
        });
    }

    private static JSONObject v1(ShopServer server) {
        return server.data.getJSONObject("v1");
    }

    /** The caller's account when the cookies name a valid login, else null. */
    private static JSONObject loggedIn(ShopServer.Call call) {
        try {
            return call.account();
        } catch (ShopServer.ApiError notLoggedIn) {
            return null;
        }
    }

    /** A copy whose jump_info object is sent as JSON text, as the app reads it. */
    private static JSONObject withJumpText(JSONObject seed) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(seed);
        if (seed.get("jump_info") instanceof JSONObject) {
            copy.put("jump_info", seed.getJSONObject("jump_info").toJSONString());
        }
        return copy;
    }

    private static JSONObject urlAction(String url) {
        return new JSONObject(true).fluentPut("type", "url").fluentPut("path", url);
    }

    /** A page of HomeInfo: its head's big ad and gallery (when the seed has them) and its sections. */
    private static JSONObject homePage(ShopServer server, JSONObject seed) {
        JSONObject reply = new JSONObject(true);
        for (String head : new String[] {"header_bigad", "header_gallery"}) {
            if (seed.containsKey(head)) {
                reply.put(head, section(server, seed.getJSONObject(head)));
            }
        }
        reply.put("sections", sections(server, seed.getJSONArray("sections")));
        return reply;
    }

    private static JSONArray sections(ShopServer server, JSONArray seeds) {
        JSONArray reply = new JSONArray();
        for (Object seed : seeds) {
            reply.add(section(server, (JSONObject) seed));
        }
        return reply;
    }

    /**
     * A copy of the seed section with its products filled in: a body's product gives the name,
     * brief (for list_comment_new: the product's most liked review), prices and image; an item's
     * product its image; both open the product's page unless they have an action.
     */
    private static JSONObject section(ShopServer server, JSONObject seed) {
        JSONObject section = new JSONObject(true);
        section.putAll(seed);
        JSONObject body = new JSONObject(true);
        body.putAll(seed.getJSONObject("body"));
        JSONObject product = body.containsKey("product_id") ? PadApi.product(server, body.getString("product_id")) : null;
        if (product != null) {
            body.putIfAbsent("product_name", product.getString("product_name"));
            body.putIfAbsent("product_brief", "list_comment_new".equals(seed.getString("view_type"))
                    ? bestReview(server, product.getString("product_id")) : product.getString("product_desc"));
            body.putIfAbsent("product_price", product.getString("price"));
            body.putIfAbsent("market_price", product.getString("market_price"));
            body.putIfAbsent("img_url", product.getString("image_url"));
            if (!section.containsKey("action")) {
                section.put("action", urlAction(String.format(v1(server).getString("productUrl"), product.getString("product_id"))));
            }
        }
        if (body.containsKey("items")) {
            JSONArray items = new JSONArray();
            for (Object seedItem : body.getJSONArray("items")) {
                JSONObject item = new JSONObject(true);
                item.putAll((JSONObject) seedItem);
                JSONObject itemProduct = item.containsKey("product_id") ? PadApi.product(server, item.getString("product_id")) : null;
                if (itemProduct != null) {
                    item.putIfAbsent("img_url", itemProduct.getString("image_url"));
                    item.putIfAbsent("action", urlAction(String.format(v1(server).getString("productUrl"),
                            itemProduct.getString("product_id"))));
                }
                items.add(item);
            }
            body.put("items", items);
        }
        section.put("body", body);
        return section;
    }

    /** The product's review with the most up votes, with its author, or "" when it has none. */
    private static String bestReview(ShopServer server, String productId) {
        JSONObject best = null;
        for (JSONObject comment : CommentApi.comments(server, productId)) {
            if (best == null || comment.getIntValue("up_num") > best.getIntValue("up_num")) {
                best = comment;
            }
        }
        return best == null ? "" : "\u201c" + best.getString("comment_content") + "\u201d \u2014 " + best.getString("user_name");
    }
}
