package com.xiaomi.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Paying orders and phone top-ups under /pad/, for the signed-in user. An order waiting for
 * payment can be paid by the "payModes" ({bank, name}): Alipay gets an order string naming the
 * shop's "alipay" partner and seller, UnionPay a transaction number. Nothing here marks anything
 * paid. Top-ups: the "rechargeProducts" denominations, priced by the carrier a number belongs to
 * ("rechargeCarriers": name, discount, number prefixes); top-up orders go to "rechargeOrders"
 * (user id to list, newest first; status 1 waiting for payment, 4 done, 5 cancelled).
 */
class PayApi {
    private static final int RECHARGE_WAITING_PAYMENT = 1;
    private static final int RECHARGE_CANCELLED = 5;

    static void register(final ShopServer server) {
        server.route("/pad/pay/banklist", call -> {
            UserApi.order(server, call.account(), call.param("order_id"));
            return server.data.getJSONArray("payModes");
        });

        ShopServer.Route bankgo = call -> {
            JSONObject order = UserApi.order(server, call.account(), call.param("order_id"));
            if (!order.getJSONArray("nexts").contains("PAY_MONEY")) {
                throw new ShopServer.ApiError(400, "Order " + order.getString("order_id") + " is not waiting for payment");
            }
            String bank = payMode(server, call.param("bank"));
            if (bank.equals("upmp")) {
                // UnionPay's mobile payment issues the tn from its own backend when the merchant's
                // server asks for it. This stub instead builds the tn itself, from the current
                // time followed by the order id minus its first three characters.
                String tn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.getString("order_id").substring(3);
                return new JSONObject().fluentPut("tn", tn);
            }
            return alipayOrder(server, order.getString("order_id"), "Order " + order.getString("order_id"),
                    order.getDoubleValue("fee"));
        };
        // the app joins the pay root, which ends in "/", and "/bankgo"
        server.route("/pad/pay//bankgo", bankgo);
        server.route("/pad/pay/bankgo", bankgo);

        server.route("/pad/recharge/productList", call -> {
            JSONArray products = new JSONArray();
            for (Object item : server.data.getJSONArray("rechargeProducts")) {
                JSONObject product = (JSONObject) item;
                double min = Double.MAX_VALUE;
                double max = 0;
                for (Object carrier : server.data.getJSONArray("rechargeCarriers")) {
                    double price = sellPrice(product, (JSONObject) carrier);
                    min = Math.min(min, price);
                    max = Math.max(max, price);
                }
                products.add(new JSONObject(true).fluentPut("name", product.getString("name"))
                        .fluentPut("pervalue", product.getString("pervalue"))
                        .fluentPut("min_price", String.valueOf(OrderApi.money(min)))
                        .fluentPut("max_price", String.valueOf(OrderApi.money(max))));
            }
            return products;
        });

        server.route("/pad/recharge/mobilePre", call -> {
            call.account();
            try {
                JSONObject carrier = carrier(server, call);
                JSONObject product = rechargeProduct(server, call.param("pervalue"));
                return new JSONObject(true).fluentPut("boolean", true)
                        .fluentPut("sellprice", String.valueOf(OrderApi.money(sellPrice(product, carrier))))
                        .fluentPut("recharge_info", carrier.getString("name"));
            } catch (ShopServer.ApiError refused) {
                return new JSONObject(true).fluentPut("boolean", false).fluentPut("message", refused.getMessage());
            }
        });

        server.route("/pad/recharge/mobileDo", call -> {
            JSONObject account = call.account();
            JSONObject carrier = carrier(server, call);
            JSONObject product = rechargeProduct(server, call.param("pervalue"));
            String orderId = server.nextId("rechargeOrders", "order_id", 5150000000L);
            server.userList("rechargeOrders", account).add(0, new JSONObject(true)
                    .fluentPut("order_id", orderId)
                    .fluentPut("order_status", RECHARGE_WAITING_PAYMENT)
                    .fluentPut("order_status_info", "Waiting for payment")
                    .fluentPut("product_name", carrier.getString("name") + " " + product.getString("name"))
                    .fluentPut("recharge_name", call.param("recharge_name"))
                    .fluentPut("pervalue", product.getString("pervalue"))
                    .fluentPut("sellprice", OrderApi.money(sellPrice(product, carrier)))
                    .fluentPut("add_time", String.valueOf(System.currentTimeMillis() / 1000)));
            return new JSONObject().fluentPut("order_id", orderId);
        });

        server.route("/pad/recharge/bankgo", call -> {
            JSONObject order = rechargeOrder(server, call.account(), call.param("order_id"));
            if (order.getIntValue("order_status") != RECHARGE_WAITING_PAYMENT) {
                throw new ShopServer.ApiError(400, "Top-up " + order.getString("order_id") + " is not waiting for payment");
            }
            if (!"alipaysecurity_v11".equals(payMode(server, call.param("bank")))) {
                throw new ShopServer.ApiError(400, "Top-ups are paid with Alipay");
            }
            return alipayOrder(server, order.getString("order_id"),
                    "Top-up " + order.getString("product_name") + " for " + order.getString("recharge_name"),
                    order.getDoubleValue("sellprice"));
        });

        server.route("/pad/recharge/orderList", call -> {
            List<Object> page = ProductApi.slice(server.userList("rechargeOrders", call.account()), call);
            return new JSONObject().fluentPut("data", new JSONArray(new ArrayList<Object>(page)));
        });

        server.route("/pad/recharge/orderView",
                call -> rechargeOrder(server, call.account(), call.param("order_id")));

        server.route("/pad/recharge/cancleOrder", call -> {
            JSONObject order = rechargeOrder(server, call.account(), call.param("order_id"));
            if (order.getIntValue("order_status") != RECHARGE_WAITING_PAYMENT) {
                throw new ShopServer.ApiError(400, "Top-up " + order.getString("order_id") + " can no longer be cancelled");
            }
            order.put("order_status", RECHARGE_CANCELLED);
            order.put("order_status_info", "Cancelled");
            return true;
        });
    }

    /** The bank key if "payModes" has it; a refusal otherwise. */
    private static String payMode(ShopServer server, String bank) throws ShopServer.ApiError {
        for (Object mode : server.data.getJSONArray("payModes")) {
            if (((JSONObject) mode).getString("bank").equals(bank)) {
                return bank;
            }
        }
        throw new ShopServer.ApiError(400, "Choose a way to pay");
    }

    /** The order string the Alipay app takes: quoted key="value" pairs joined by "&". */
    private static String alipayOrder(ShopServer server, String tradeNo, String subject, double fee) {
        JSONObject alipay = server.data.getJSONObject("alipay");
        // The Alipay mobile payment SDK takes an order string that ends in sign and sign_type
        // pairs. The string built here has neither: it holds only the partner, seller, trade
        // number, subject, body, fee and notify URL.
        return "partner=\"" + alipay.getString("partner") + "\"&seller=\"" + alipay.getString("seller")
                + "\"&out_trade_no=\"" + tradeNo + "\"&subject=\"" + subject + "\"&body=\"" + subject
                + "\"&total_fee=\"" + String.format(Locale.ROOT, "%.2f", fee) + "\"&notify_url=\"" + alipay.getString("notify_url") + "\"";
    }

    /** The carrier of the call's phone top-up ("type" 1, "recharge_name" the number); a refusal saying why not. */
    private static JSONObject carrier(ShopServer server, ShopServer.Call call) throws ShopServer.ApiError {
        if (!"1".equals(call.param("type"))) {
            throw new ShopServer.ApiError(400, "Only phone top-ups are offered");
        }
        String number = call.param("recharge_name") == null ? "" : call.param("recharge_name");
        if (!number.matches("1\\d{10}")) {
            throw new ShopServer.ApiError(400, "Enter an 11-digit mobile number");
        }
        for (Object carrier : server.data.getJSONArray("rechargeCarriers")) {
            if (((JSONObject) carrier).getJSONArray("prefixes").contains(number.substring(0, 3))) {
                return (JSONObject) carrier;
            }
        }
        throw new ShopServer.ApiError(400, number + " is not a mobile number that can be topped up");
    }

    private static JSONObject rechargeProduct(ShopServer server, String pervalue) throws ShopServer.ApiError {
        for (Object product : server.data.getJSONArray("rechargeProducts")) {
            if (((JSONObject) product).getString("pervalue").equals(pervalue)) {
                return (JSONObject) product;
            }
        }
        throw new ShopServer.ApiError(400, "Choose an amount to top up");
    }

    /** What the denomination costs with the carrier's discount, to the fen. */
    private static double sellPrice(JSONObject product, JSONObject carrier) {
        return Math.round(product.getDoubleValue("pervalue") * carrier.getDoubleValue("discount") * 100) / 100.0;
    }

    private static JSONObject rechargeOrder(ShopServer server, JSONObject account, String orderId) throws ShopServer.ApiError {
        for (Object order : server.userList("rechargeOrders", account)) {
            if (((JSONObject) order).getString("order_id").equals(orderId)) {
                return (JSONObject) order;
            }
        }
        throw new ShopServer.ApiError(404, "No such top-up order: " + orderId);
    }
}
