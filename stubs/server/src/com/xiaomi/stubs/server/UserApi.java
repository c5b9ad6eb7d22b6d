package com.xiaomi.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's centre under /pad/: name and avatar, the counts beside the order entries,
 * favourites, the orders of "orders" (as OrderApi stores them; each delivery of "deliver_list" has
 * deliver_id, deliver_status: 1 on its way, order_status_info, add_time, product and maybe an
 * express with its trace, newest first), cancelling an order, and reviewing what the user bought
 * in paid orders (the review goes to data's "comments" with the author's user_id).
 */
class UserApi {
    static final int STATUS_WAITING_PAYMENT = 3;
    private static final int STATUS_CLOSED = 5;
    /** The order statuses that mean paid. */
    private static final List<Integer> PAID = Arrays.asList(4, 49, 50, 52);
    private static final int DELIVERY_ON_ITS_WAY = 1;

    static void register(final ShopServer server) {
        server.route("/pad/user/contactInfo", call -> {
            JSONObject account = call.account();
            return new JSONObject(true).fluentPut("name", account.getString("userName"))
                    .fluentPut("icon", "http://img.shop.example/img/avatar-" + account.getString("userId") + ".png");
        });

        server.route("/pad/user/remain", call -> {
            int unpaid = 0;
            for (Object order : server.userList("orders", call.account())) {
                if (((JSONObject) order).getIntValue("order_status") == STATUS_WAITING_PAYMENT) {
                    unpaid++;
                }
            }
            return new JSONObject(true).fluentPut("unpay_count", unpaid)
                    .fluentPut("express_count", deliveriesOnTheirWay(server, call.account()).size());
        });

        server.route("/pad/user/favoriteList", call -> {
            JSONObject account = call.account();
            JSONArray ids = server.data.getJSONObject("favorites").getJSONArray(account.getString("userId"));
            List<JSONObject> favorites = new ArrayList<JSONObject>();
            for (Object id : ids == null ? new JSONArray() : ids) {
                JSONObject p = PadApi.product(server, (String) id);
                if (p != null) {
                    favorites.add(0, new JSONObject(true).fluentPut("product_id", p.getString("product_id"))
                            .fluentPut("product_name", p.getString("product_name")).fluentPut("price", p.get("price"))
                            .fluentPut("image_url", new JSONObject().fluentPut("180", p.getString("image_url")))
                            .fluentPut("is_on_sale", p.getBooleanValue("is_on_sale")));
                }
            }
            return new JSONObject().fluentPut("result", new JSONObject(true)
                    .fluentPut("favorites", new JSONArray(new ArrayList<Object>(ProductApi.slice(favorites, call))))
                    .fluentPut("total_count", favorites.size()));
        });

        server.route("/pad/order/listv2", call -> {
            String type = call.param("type") == null ? "" : call.param("type");
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (Object item : server.userList("orders", call.account())) {
                JSONObject order = (JSONObject) item;
                if (type.equals("7") ? order.getIntValue("order_status") == STATUS_WAITING_PAYMENT
                        : !type.equals("8") || onItsWay(order)) {
                    found.add(order);
                }
            }
            JSONArray list = new JSONArray();
            for (JSONObject order : ProductApi.slice(found, call)) {
                JSONObject preview = new JSONObject(true);
                for (String key : new String[] {"order_id", "order_status", "order_status_info", "add_time", "fee",
                        "consignee", "product"}) {
                    preview.put(key, order.get(key));
                }
                JSONArray delivers = new JSONArray();
                for (Object deliver : order.getJSONArray("deliver_list")) {
                    delivers.add(new JSONObject(true).fluentPut("deliver_id", ((JSONObject) deliver).get("deliver_id"))
                            .fluentPut("deliver_status", ((JSONObject) deliver).get("deliver_status")));
                }
                list.add(preview.fluentPut("deliver_list", delivers));
            }
            return new JSONObject().fluentPut("list", list);
        });

        server.route("/pad/order/viewv2", call -> order(server, call.account(), call.param("order_id")));

        server.route("/pad/order/cancel", call -> {
            JSONObject order = order(server, call.account(), call.param("order_id"));
            if (!order.getJSONArray("nexts").contains("CANCLE_ORDER")) {
                throw new ShopServer.ApiError(400, "Order " + order.getString("order_id") + " can no longer be cancelled");
            }
            order.put("order_status", STATUS_CLOSED);
            order.put("order_status_info", new JSONObject().fluentPut("info", "Cancelled"));
            order.put("nexts", new JSONArray());
            return true;
        });

        server.route("/pad/order/deliverList", call -> {
            JSONObject account = call.account();
            String orderId = call.param("order_id") == null ? "" : call.param("order_id");
            List<JSONObject[]> delivers = new ArrayList<JSONObject[]>();
            if (orderId.isEmpty()) {
                delivers = deliveriesOnTheirWay(server, account);
            } else {
                JSONObject order = order(server, account, orderId);
                for (Object deliver : order.getJSONArray("deliver_list")) {
                    delivers.add(new JSONObject[] {order, (JSONObject) deliver});
                }
            }
            JSONArray reply = new JSONArray();
            for (JSONObject[] pair : delivers) {
                JSONObject item = new JSONObject(true).fluentPut("order_id", pair[0].getString("order_id"));
                for (String key : new String[] {"deliver_id", "deliver_status", "add_time", "order_status_info", "product"}) {
                    item.put(key, pair[1].get(key));
                }
                reply.add(item);
            }
            return reply;
        });

        server.route("/pad/order/express", call -> {
            for (Object order : server.userList("orders", call.account())) {
                for (Object item : ((JSONObject) order).getJSONArray("deliver_list")) {
                    JSONObject deliver = (JSONObject) item;
                    if (deliver.getString("deliver_id").equals(call.param("order_id"))) {
                        JSONObject express = new JSONObject(true).fluentPut("express_id", "").fluentPut("express_name", "")
                                .fluentPut("express_sn", "").fluentPut("is_show", false)
                                .fluentPut("express_update_time", "").fluentPut("express_trace", new JSONArray());
                        if (deliver.containsKey("express")) {
                            express.putAll(deliver.getJSONObject("express"));
                        }
                        return express;
                    }
                }
            }
            throw new ShopServer.ApiError(404, "No such delivery: " + call.param("order_id"));
        });

        server.route("/pad/comment/getGoodsList", call -> {
            List<Object> goods = new ArrayList<Object>(toReview(server, call.account()).values());
            return new JSONArray(new ArrayList<Object>(ProductApi.slice(goods, call)));
        });

        server.route("/pad/comment/add", call -> {
            JSONObject account = call.account();
            if (!toReview(server, account).containsKey(call.param("goods_id"))) {
                throw new ShopServer.ApiError(400, "Only a product you bought and have not reviewed yet can be reviewed");
            }
            String content = call.text("comment_content");
            if (content.length() < 5) {
                throw new ShopServer.ApiError(400, "Write at least 5 characters about the product");
            }
            int total = 0;
            for (String key : new String[] {"quality_grade", "service_grade", "deliver_grade"}) {
                int grade;
                try {
                    grade = Integer.parseInt(call.param(key));
                } catch (NumberFormatException e) {
                    grade = 0;
                }
                if (grade < 1 || grade > 5) {
                    throw new ShopServer.ApiError(400, "Rate it from 1 to 5 stars");
                }
                total += grade;
            }
            long commentId = 0;
            for (Object item : server.data.getJSONArray("comments")) {
                commentId = Math.max(commentId, ((JSONObject) item).getLongValue("comment_id"));
            }
            JSONObject comment = new JSONObject(true).fluentPut("comment_id", String.valueOf(commentId + 1))
                    .fluentPut("product_id", call.param("goods_id"))
                    .fluentPut("user_id", account.getString("userId"))
                    .fluentPut("user_name", account.getString("userName"))
                    .fluentPut("user_avatar", "http://img.shop.example/img/avatar-" + account.getString("userId") + ".png")
                    .fluentPut("comment_content", content)
                    .fluentPut("reply_content", "")
                    .fluentPut("average_grade", total % 3 == 0 ? (Object) (total / 3) : Math.round(total * 10 / 3.0) / 10.0)
                    .fluentPut("add_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                    .fluentPut("up_num", 0)
                    .fluentPut("down_num", 0)
                    .fluentPut("comment_images", new JSONArray())
                    .fluentPut("voters", new JSONArray());
            server.data.getJSONArray("comments").add(comment);
            return comment;
        });
    }

    /** The user's order with this id; a refusal when the user has none such. */
    static JSONObject order(ShopServer server, JSONObject account, String orderId) throws ShopServer.ApiError {
        for (Object order : server.userList("orders", account)) {
            if (((JSONObject) order).getString("order_id").equals(orderId)) {
                return (JSONObject) order;
            }
        }
        throw new ShopServer.ApiError(404, "No such order: " + orderId);
    }

    private static boolean onItsWay(JSONObject order) {
        for (Object deliver : order.getJSONArray("deliver_list")) {
            if (((JSONObject) deliver).getIntValue("deliver_status") == DELIVERY_ON_ITS_WAY) {
                return true;
            }
        }
        return false;
    }

    /** The user's deliveries on their way, each with its order: [order, delivery]. */
    static List<JSONObject[]> deliveriesOnTheirWay(ShopServer server, JSONObject account) {
        List<JSONObject[]> found = new ArrayList<JSONObject[]>();
        for (Object order : server.userList("orders", account)) {
            for (Object deliver : ((JSONObject) order).getJSONArray("deliver_list")) {
                if (((JSONObject) deliver).getIntValue("deliver_status") == DELIVERY_ON_ITS_WAY) {
                    found.add(new JSONObject[] {(JSONObject) order, (JSONObject) deliver});
                }
            }
        }
        return found;
    }

    /** The products of the user's paid orders that the user has not reviewed, by id, newest order first. */
    static Map<String, JSONObject> toReview(ShopServer server, JSONObject account) {
        Map<String, JSONObject> goods = new LinkedHashMap<String, JSONObject>();
        for (Object order : server.userList("orders", account)) {
            if (PAID.contains(((JSONObject) order).getIntValue("order_status"))) {
                for (Object item : ((JSONObject) order).getJSONArray("product")) {
                    JSONObject product = (JSONObject) item;
                    String id = product.getString("product_id");
                    if (id != null && !goods.containsKey(id)) {
                        goods.put(id, new JSONObject(true).fluentPut("goods_id", id)
                                .fluentPut("goods_name", product.getString("product_name"))
                                .fluentPut("price", product.get("price")).fluentPut("image_url", product.getString("image_url")));
                    }
                }
            }
        }
        for (Object comment : server.data.getJSONArray("comments")) {
            if (account.getString("userId").equals(((JSONObject) comment).getString("user_id"))) {
                goods.remove(((JSONObject) comment).getString("product_id"));
            }
        }
        return goods;
    }
}
