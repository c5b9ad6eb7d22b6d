package com.xiaomi.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * The tablet app's cart, checkout, orders, addresses and coupons under /pad/, for the signed-in
 * user. The cart is PadApi's; priced with data's "promotions" (a gift line with a product, or an
 * amount off from a total up), "freeShippingThreshold". Checkout offers "payments" (pay_id 6 lists
 * the "pickupStores" of the address's province), "shipments" (for their pay_ids, fee "regionFees"
 * of the province plus "extra", free above the threshold when "free_over_threshold"),
 * "deliveryTimes", "invoiceTypes" (type 2 needs a title) and "elecInvoiceTipsUrl". Addresses are
 * "addresses" (user id to list; at most "maxAddresses"), lying in "regions" ([id, parent id, name],
 * as the app's bundled regions) or, for TV addresses with an area, in the "tvRegions" tree.
 * "coupons" (couponId, code, userId: the owner, none for a code not yet used, min_amount, used,
 * times in epoch seconds) take their value off an order. Orders go to "orders" (user id to list,
 * newest first).
 */
class OrderApi {

    static void register(final ShopServer server) {
        server.route("/pad/shopping/cartList", call -> {
            Goods goods = new Goods(server, call.account());
            JSONArray items = new JSONArray();
            for (JSONObject line : goods.lines) {
                JSONObject node = new JSONObject(true);
                for (String key : new String[] {"item_id", "title", "thumbnail", "show_type", "price", "num"}) {
                    node.put(key, line.get(key));
                }
                node.put("total", money(line.getDoubleValue("price") * line.getIntValue("num")));
                items.add(new JSONObject(true).fluentPut("type", 3).fluentPut("node", node));
            }
            double threshold = server.data.getDoubleValue("freeShippingThreshold");
            if (!goods.lines.isEmpty() && goods.total() < threshold) {
                items.add(new JSONObject(true).fluentPut("type", 5)
                        .fluentPut("node", new JSONObject().fluentPut("balance", money(threshold - goods.total()))));
            }
            for (JSONObject act : goods.acts) {
                items.add(new JSONObject(true).fluentPut("type", 6).fluentPut("node", new JSONObject(true)
                        .fluentPut("type", act.getString("type")).fluentPut("info", act.getString("info"))));
            }
            return new JSONObject(true).fluentPut("count", goods.count).fluentPut("total", money(goods.total()))
                    .fluentPut("items", items);
        });

        server.route("/pad/shopping/editConsumption", call -> {
            JSONObject entry = cartEntry(server, call.account(), call.param("itemId"));
            int num;
            try {
                num = Integer.parseInt(call.text("consumption"));
            } catch (NumberFormatException e) {
                num = 0;
            }
            if (num < 1) {
                throw new ShopServer.ApiError(400, "Wrong count: " + call.param("consumption"));
            }
            entry.put("num", num);
            return new JSONObject().fluentPut("result", "true");
        });

        server.route("/pad/shopping/delCart", call -> {
            JSONObject account = call.account();
            server.userList("carts", account).remove(cartEntry(server, account, call.param("itemId")));
            return new JSONObject().fluentPut("result", "true");
        });

        server.route("/pad/order/checkout", call -> {
            JSONObject account = call.account();
            Goods goods = nonEmpty(new Goods(server, account));
            String addressId = call.text("address_id");
            JSONObject address = addressId.isEmpty() ? defaultAddress(server, account) : address(server, account, addressId);
            Integer province = address == null ? null : address.getJSONObject("province").getInteger("id");
            JSONObject reply = new JSONObject(true);
            reply.put("allowAddAddress", goods.needsTvAddress);
            if (address != null) {
                reply.put("address", address);
            }
            JSONArray paylist = payments(server, province);
            paylist.getJSONObject(0).put("checked", true);
            reply.put("paylist", paylist);
            JSONArray shipments = shipments(server, paylist.getJSONObject(0).getString("pay_id"), province, goods.total());
            reply.put("shipmentlist", shipments);
            reply.put("delivertime", server.data.getJSONArray("deliveryTimes"));
            JSONArray invoices = new JSONArray();
            for (Object invoice : server.data.getJSONArray("invoiceTypes")) {
                invoices.add(new JSONObject(true).fluentPutAll((JSONObject) invoice).fluentPut("checked", invoices.isEmpty()));
            }
            reply.put("invoice", invoices);
            reply.put("elec_invoice_tips_url", server.data.getString("elecInvoiceTipsUrl"));
            JSONArray items = new JSONArray();
            for (JSONObject line : goods.lines) {
                items.add(new JSONObject(true).fluentPut("item_id", line.get("item_id"))
                        .fluentPut("product_name", line.get("title")).fluentPut("image_url", line.get("thumbnail"))
                        .fluentPut("salePrice", line.get("price")).fluentPut("num", line.get("num"))
                        .fluentPut("subtotal", money(line.getDoubleValue("price") * line.getIntValue("num"))));
            }
            reply.put("cartlist", new JSONObject().fluentPut("items", items));
            double couponDiscount = 0;
            if (!call.text("coupon_code").isEmpty()) {
                try {
                    couponDiscount = discount(coupon(server, account, call, goods), goods);
                } catch (ShopServer.ApiError e) {
                    reply.put("tip", e.getMessage());
                }
            }
            double shipment = shipments.getJSONObject(0).getDoubleValue("amount");
            reply.put("productMoney", money(goods.productMoney));
            reply.put("couponDiscountMoney", money(couponDiscount));
            reply.put("activityDiscountMoney", money(goods.activityDiscount));
            reply.put("shipment", money(shipment));
            reply.put("amount", money(goods.total() - couponDiscount + shipment));
            return reply;
        });

        server.route("/pad/order/getRegionPayment", call -> {
            Goods goods = new Goods(server, call.account());
            String regionId = call.text("region_id");
            Integer province = regionId.isEmpty() ? null : province(server, regionId);
            payment(payments(server, province), call.param("pay_id"));
            return new JSONObject().fluentPut("shipmentlist",
                    shipments(server, call.param("pay_id"), province, goods.total()));
        });

        server.route("/pad/order/submit", call -> {
            JSONObject account = call.account();
            Goods goods = nonEmpty(new Goods(server, account));
            for (JSONObject line : goods.lines) {
                if (!PadApi.product(server, line.getString("product_id")).getBooleanValue("is_on_sale")) {
                    throw new ShopServer.ApiError(400, line.getString("title") + " is sold out");
                }
            }
            String addressId = call.text("address_id");
            if (addressId.isEmpty() || addressId.equals("0")) {
                throw new ShopServer.ApiError(400, "Choose a delivery address");
            }
            JSONObject address = address(server, account, addressId);
            if (goods.needsTvAddress && !address.containsKey("area")) {
                throw new ShopServer.ApiError(400, "This order needs a TV delivery address");
            }
            Integer province = address.getJSONObject("province").getInteger("id");
            JSONObject payment = payment(payments(server, province), call.param("pay_id"));
            JSONObject store = null;
            if (payment.containsKey("list")) {
                store = find(payment.getJSONArray("list"), "home_id", call.param("pickup_id"), "Choose a store");
            }
            JSONArray shipments = shipments(server, payment.getString("pay_id"), province, goods.total());
            JSONObject shipment = call.text("shipment_id").isEmpty() ? shipments.getJSONObject(0)
                    : find(shipments, "shipment_id", call.param("shipment_id"), "Choose a shipment");
            JSONObject bestTime = find(server.data.getJSONArray("deliveryTimes"), "value", call.param("best_time"),
                    "Choose a delivery time");
            JSONObject invoice = find(server.data.getJSONArray("invoiceTypes"), "value", call.param("invoice_type"),
                    "Choose an invoice");
            String invoiceTitle = invoice.getString("value").equals("2") ? call.text("invoice_title") : "";
            if (invoice.getString("value").equals("2") && invoiceTitle.isEmpty()) {
                throw new ShopServer.ApiError(400, "A company invoice needs a title");
            }
            JSONObject coupon = call.text("coupon_code").isEmpty() ? null : coupon(server, account, call, goods);
            double couponDiscount = coupon == null ? 0 : discount(coupon, goods);
            double shipFee = shipment.getDoubleValue("amount");

            JSONArray products = new JSONArray();
            for (JSONObject line : goods.lines) {
                JSONObject product = new JSONObject(true);
                if (!line.getString("show_type").equals("gift")) {
                    product.put("product_id", line.get("product_id"));
                }
                products.add(product.fluentPut("product_name", line.get("title")).fluentPut("image_url", line.get("thumbnail"))
                        .fluentPut("price", line.get("price")).fluentPut("product_count", line.get("num"))
                        .fluentPut("total_price", money(line.getDoubleValue("price") * line.getIntValue("num"))));
            }
            long now = System.currentTimeMillis() / 1000;
            JSONArray orders = server.userList("orders", account);
            String orderId = server.nextId("orders", "order_id", 1150000000L);
            JSONObject order = new JSONObject(true)
                    .fluentPut("order_id", orderId)
                    .fluentPut("order_status", UserApi.STATUS_WAITING_PAYMENT)
                    .fluentPut("order_status_info", new JSONObject().fluentPut("info", "Waiting for payment"))
                    .fluentPut("fee", money(goods.total() - couponDiscount + shipFee))
                    .fluentPut("original_price", money(goods.productMoney))
                    .fluentPut("shipment_expense", money(shipFee))
                    .fluentPut("reduce_price", money(goods.activityDiscount + couponDiscount))
                    .fluentPut("add_time", String.valueOf(now))
                    .fluentPut("close_time", String.valueOf(now + 24 * 3600))
                    .fluentPut("pay_id", payment.getString("pay_id"))
                    .fluentPut("shipment_id", shipment.getString("shipment_id"))
                    .fluentPut("delivery_time", bestTime.getString("desc"))
                    .fluentPut("consignee", address.getString("consignee"))
                    .fluentPut("tel", address.getString("tel"))
                    .fluentPut("province", address.get("province"))
                    .fluentPut("city", address.get("city"))
                    .fluentPut("district", address.get("district"))
                    .fluentPut("address", address.getString("address"))
                    .fluentPut("zipcode", address.getString("zipcode"))
                    .fluentPut("invoice_type", invoice.getString("value"))
                    .fluentPut("invoice_type_name", invoice.getString("desc"))
                    .fluentPut("invoice_title", invoiceTitle)
                    .fluentPut("product", products)
                    .fluentPut("nexts", new JSONArray().fluentAdd("PAY_MONEY").fluentAdd("CANCLE_ORDER"))
                    .fluentPut("deliver_list", new JSONArray());
            if (store != null) {
                order.put("pickup_info", new JSONObject(true).fluentPut("name", store.getString("name"))
                        .fluentPut("address", store.getString("address")).fluentPut("tel", store.getString("tel")));
            }
            if (coupon != null) {
                coupon.put("used", true);
                coupon.put("userId", account.getString("userId"));
                order.put("coupon_id", coupon.getString("couponId"));
            }
            orders.add(0, order);
            server.userList("carts", account).clear();
            return orderId;
        });

        server.route("/pad/address/list", call -> {
            JSONObject account = call.account();
            boolean tvOnly = "true".equals(call.param("from_checkout")) && new Goods(server, account).needsTvAddress;
            JSONArray addresses = server.userList("addresses", account);
            JSONArray reply = new JSONArray();
            for (Object address : addresses) {
                if (!tvOnly || ((JSONObject) address).containsKey("area")) {
                    reply.add(new JSONObject(true).fluentPutAll((JSONObject) address)
                            .fluentPut("allow_add_more", addresses.size() < server.data.getIntValue("maxAddresses")));
                }
            }
            return reply;
        });

        server.route("/pad/address/add", call -> {
            JSONArray addresses = server.userList("addresses", call.account());
            if (addresses.size() >= server.data.getIntValue("maxAddresses")) {
                throw new ShopServer.ApiError(400, "You can keep at most " + server.data.getIntValue("maxAddresses") + " addresses");
            }
            String id = server.nextId("addresses", "address_id", 20000);
            JSONObject address = new JSONObject(true).fluentPut("address_id", id).fluentPutAll(readAddress(server, call));
            if (addresses.isEmpty()) {
                address.put("is_default", true);
            }
            addresses.add(address);
            return new JSONObject().fluentPut("result", id);
        });

        server.route("/pad/address/save", call -> {
            JSONObject address = address(server, call.account(), call.text("address_id"));
            JSONObject fields = readAddress(server, call);
            address.remove("area");
            address.remove("address_name");
            address.putAll(fields);
            return new JSONObject().fluentPut("result", 1);
        });

        server.route("/pad/address/del", call -> {
            JSONObject account = call.account();
            JSONObject address = address(server, account, call.text("address_id"));
            JSONArray addresses = server.userList("addresses", account);
            addresses.remove(address);
            if (address.getBooleanValue("is_default") && !addresses.isEmpty()) {
                addresses.getJSONObject(0).put("is_default", true);
            }
            return new JSONObject().fluentPut("result", 1);
        });

        server.route("/pad/address/getInfo", call -> {
            call.account();
            return server.data.getJSONArray("tvRegions");
        });

        server.route("/pad/user/coupon", call -> {
            String userId = call.account().getString("userId");
            JSONArray reply = new JSONArray();
            for (Object coupon : server.data.getJSONArray("coupons")) {
                if (userId.equals(((JSONObject) coupon).getString("userId"))) {
                    reply.add(couponItem((JSONObject) coupon));
                }
            }
            return reply;
        });

        server.route("/pad/order/coupon", call -> {
            JSONObject account = call.account();
            Goods goods = new Goods(server, account);
            JSONArray reply = new JSONArray();
            for (Object coupon : server.data.getJSONArray("coupons")) {
                if (account.getString("userId").equals(((JSONObject) coupon).getString("userId"))) {
                    try {
                        checkUsable((JSONObject) coupon, goods);
                        reply.add(couponItem((JSONObject) coupon));
                    } catch (ShopServer.ApiError notUsable) {
                        // left out of the order's coupons
                    }
                }
            }
            return reply;
        });

        server.route("/pad/user/validateCoupon", call -> {
            JSONObject account = call.account();
            try {
                return couponItem(coupon(server, account, call, new Goods(server, account)));
            } catch (ShopServer.ApiError e) {
                return new JSONObject(true).fluentPut("result", "refuse").fluentPut("reason", e.getMessage());
            }
        });
    }

    /** The user's cart priced: its lines (cart lines, then gifts), count, money and promotions. */
    private static class Goods {
        /** item_id, product_id, title, thumbnail, show_type, price, num. */
        final List<JSONObject> lines = new ArrayList<JSONObject>();
        final List<JSONObject> acts = new ArrayList<JSONObject>();
        int count;
        double productMoney;
        double activityDiscount;
        /** Whether a product of the cart is delivered only to TV addresses. */
        boolean needsTvAddress;

        Goods(ShopServer server, JSONObject account) {
            for (Object item : server.userList("carts", account)) {
                JSONObject entry = (JSONObject) item;
                JSONObject p = PadApi.product(server, entry.getString("product_id"));
                int num = entry.getIntValue("num");
                lines.add(new JSONObject(true).fluentPut("item_id", itemId(entry))
                        .fluentPut("product_id", p.getString("product_id")).fluentPut("title", title(p, entry))
                        .fluentPut("thumbnail", p.getString("image_url")).fluentPut("show_type", "normal")
                        .fluentPut("price", p.get("price")).fluentPut("num", num));
                count += num;
                productMoney += p.getDoubleValue("price") * num;
                needsTvAddress |= p.getBooleanValue("tv_delivery");
            }
            for (Object item : server.data.getJSONArray("promotions")) {
                JSONObject promotion = (JSONObject) item;
                if (promotion.containsKey("gift")) {
                    int num = 0;
                    for (Object entry : server.userList("carts", account)) {
                        if (((JSONObject) entry).getString("product_id").equals(promotion.getString("product_id"))
                                && ((JSONObject) entry).getString("item_id") == null) {
                            num += ((JSONObject) entry).getIntValue("num");
                        }
                    }
                    if (num > 0) {
                        JSONObject gift = promotion.getJSONObject("gift");
                        lines.add(new JSONObject(true).fluentPut("item_id", "gift_" + promotion.getString("product_id"))
                                .fluentPut("product_id", promotion.getString("product_id"))
                                .fluentPut("title", gift.getString("title")).fluentPut("thumbnail", gift.getString("thumbnail"))
                                .fluentPut("show_type", "gift").fluentPut("price", 0).fluentPut("num", num));
                        acts.add(promotion);
                    }
                } else if (count > 0 && productMoney >= promotion.getDoubleValue("min_total")) {
                    activityDiscount += promotion.getDoubleValue("discount");
                    acts.add(promotion);
                }
            }
        }

        /** What is to pay for the goods before coupons and shipping. */
        double total() {
            return productMoney - activityDiscount;
        }
    }

    /** A cart entry's line id: the product id, with a combo's chosen items after "_". */
    private static String itemId(JSONObject entry) {
        String items = entry.getString("item_id");
        return items == null ? entry.getString("product_id") : entry.getString("product_id") + "_" + items;
    }

    /** The product's name; a combo's names the styles chosen, e.g. "Kit (X1 + Earphones)". */
    private static String title(JSONObject product, JSONObject entry) {
        if (entry.getString("item_id") == null) {
            return product.getString("product_name");
        }
        String[] chosen = entry.getString("item_id").split("\\|");
        List<String> styles = new ArrayList<String>();
        for (int i = 0; i < chosen.length; i++) {
            for (Object choice : product.getJSONArray("combo").getJSONArray(i)) {
                if (((JSONObject) choice).getString("product_id").equals(chosen[i])) {
                    styles.add(((JSONObject) choice).getString("style"));
                }
            }
        }
        return product.getString("product_name") + " (" + String.join(" + ", styles) + ")";
    }

    /** The cart entry of the line id; a refusal for a gift or an unknown line. */
    private static JSONObject cartEntry(ShopServer server, JSONObject account, String itemId) throws ShopServer.ApiError {
        if (itemId != null && itemId.startsWith("gift_")) {
            throw new ShopServer.ApiError(400, "A gift comes and goes with its product");
        }
        for (Object entry : server.userList("carts", account)) {
            if (itemId(((JSONObject) entry)).equals(itemId)) {
                return (JSONObject) entry;
            }
        }
        throw new ShopServer.ApiError(404, "No such item in the cart: " + itemId);
    }

    private static Goods nonEmpty(Goods goods) throws ShopServer.ApiError {
        if (goods.lines.isEmpty()) {
            throw new ShopServer.ApiError(400, "Your cart is empty");
        }
        return goods;
    }

    /** The payments offered in the province (null: no address yet); pay_id 6 lists its stores, and is left out without one. */
    private static JSONArray payments(ShopServer server, Integer province) {
        JSONArray payments = new JSONArray();
        for (Object item : server.data.getJSONArray("payments")) {
            JSONObject payment = new JSONObject(true).fluentPutAll((JSONObject) item);
            if (payment.getString("pay_id").equals("6")) {
                JSONArray stores = new JSONArray();
                for (Object store : server.data.getJSONArray("pickupStores")) {
                    if (province != null && province.equals(((JSONObject) store).getInteger("province_id"))) {
                        stores.add(store);
                    }
                }
                if (stores.isEmpty()) {
                    continue;
                }
                payment.put("list", stores);
            }
            payments.add(payment);
        }
        return payments;
    }

    private static JSONObject payment(JSONArray payments, String payId) throws ShopServer.ApiError {
        return find(payments, "pay_id", payId, "Choose a payment");
    }

    /** The shipments of the payment with their fee to the province for goods of this total; the first is checked. */
    private static JSONArray shipments(ShopServer server, String payId, Integer province, double total) {
        JSONObject fees = server.data.getJSONObject("regionFees");
        double regionFee = fees.getDoubleValue(province != null && fees.containsKey(String.valueOf(province))
                ? String.valueOf(province) : "other");
        JSONArray shipments = new JSONArray();
        for (Object item : server.data.getJSONArray("shipments")) {
            JSONObject shipment = (JSONObject) item;
            if (shipment.getJSONArray("pay_ids").contains(payId)) {
                double fee = shipment.getBooleanValue("pickup")
                        || shipment.getBooleanValue("free_over_threshold") && total >= server.data.getDoubleValue("freeShippingThreshold")
                        ? 0 : regionFee + shipment.getDoubleValue("extra");
                shipments.add(new JSONObject(true).fluentPut("shipment_id", shipment.getString("shipment_id"))
                        .fluentPut("brief", shipment.getString("brief")).fluentPut("amount", money(fee))
                        .fluentPut("checked", shipments.isEmpty()));
            }
        }
        return shipments;
    }

    /** The province a region (province, city or district id) lies in; a refusal for an unknown one. */
    private static int province(ShopServer server, String regionId) throws ShopServer.ApiError {
        JSONArray region = region(server, regionId);
        while (region != null && region.getIntValue(1) != 0) {
            region = region(server, region.getString(1));
        }
        if (region == null) {
            throw new ShopServer.ApiError(400, "Unknown region " + regionId);
        }
        return region.getIntValue(0);
    }

    /** The row [id, parent id, name] of "regions" with this id, or null. */
    private static JSONArray region(ShopServer server, String id) {
        for (Object row : server.data.getJSONArray("regions")) {
            if (((JSONArray) row).getString(0).equals(id)) {
                return (JSONArray) row;
            }
        }
        return null;
    }

    /** The first object of the list whose key has the value; a refusal saying what to do when none has. */
    private static JSONObject find(JSONArray list, String key, String value, String refusal) throws ShopServer.ApiError {
        for (Object item : list) {
            if (((JSONObject) item).getString(key).equals(value)) {
                return (JSONObject) item;
            }
        }
        throw new ShopServer.ApiError(400, refusal);
    }

    /** The user's address with this id; a refusal when the user has none such. */
    private static JSONObject address(ShopServer server, JSONObject account, String addressId) throws ShopServer.ApiError {
        for (Object address : server.userList("addresses", account)) {
            if (((JSONObject) address).getString("address_id").equals(addressId)) {
                return (JSONObject) address;
            }
        }
        throw new ShopServer.ApiError(404, "No such address: " + addressId);
    }

    /** The user's default address, else the first; null when the user has none. */
    private static JSONObject defaultAddress(ShopServer server, JSONObject account) {
        JSONArray addresses = server.userList("addresses", account);
        for (Object address : addresses) {
            if (((JSONObject) address).getBooleanValue("is_default")) {
                return (JSONObject) address;
            }
        }
        return addresses.isEmpty() ? null : addresses.getJSONObject(0);
    }

    /** The address fields of an add or save, with the regions' names; a refusal when one is missing or wrong. */
    private static JSONObject readAddress(ShopServer server, ShopServer.Call call) throws ShopServer.ApiError {
        JSONObject address = new JSONObject(true);
        for (String key : new String[] {"consignee", "tel"}) {
            if (call.text(key).isEmpty()) {
                throw new ShopServer.ApiError(400, "Fill in the " + key);
            }
            address.put(key, call.text(key));
        }
        String parent = "0";
        for (String level : new String[] {"province", "city", "district"}) {
            JSONArray region = region(server, call.text(level + "_id"));
            if (region == null || !region.getString(1).equals(parent)) {
                throw new ShopServer.ApiError(400, "Choose the " + level);
            }
            address.put(level, new JSONObject(true).fluentPut("id", region.getIntValue(0)).fluentPut("name", region.getString(2)));
            parent = region.getString(0);
        }
        if (!call.text("area").isEmpty()) {
            JSONArray areas = tvChildren(server, call);
            JSONObject area = find(areas, "id", call.text("area"), "Choose the area");
            address.put("area", new JSONObject(true).fluentPut("id", area.getIntValue("id")).fluentPut("name", area.getString("name")));
        }
        if (call.text("address").isEmpty()) {
            throw new ShopServer.ApiError(400, "Fill in the address");
        }
        address.put("address", call.text("address"));
        address.put("zipcode", call.text("zipcode"));
        if (address.containsKey("area")) {
            address.put("address_name", call.text("address_name"));
        }
        return address;
    }

    /** The TV areas of the call's province, city and district; a refusal when TV goods don't go there. */
    private static JSONArray tvChildren(ShopServer server, ShopServer.Call call) throws ShopServer.ApiError {
        JSONArray nodes = server.data.getJSONArray("tvRegions");
        for (String level : new String[] {"province_id", "city_id", "district_id"}) {
            JSONObject node = find(nodes, "id", call.text(level), "TV deliveries don't reach this region");
            nodes = node.getJSONArray("children");
        }
        return nodes;
    }

    /**
     * The coupon the call's coupon_code names (coupon_type "2": the user's coupon id, else a code,
     * the user's or nobody's yet), usable for the goods; a refusal saying why not.
     */
    private static JSONObject coupon(ShopServer server, JSONObject account, ShopServer.Call call, Goods goods)
            throws ShopServer.ApiError {
        String code = call.text("coupon_code");
        String userId = account.getString("userId");
        if (code.isEmpty()) {
            throw new ShopServer.ApiError(400, "Enter a coupon code");
        }
        for (Object item : server.data.getJSONArray("coupons")) {
            JSONObject coupon = (JSONObject) item;
            String owner = coupon.getString("userId");
            boolean named = "2".equals(call.param("coupon_type")) ? coupon.getString("couponId").equals(code) && userId.equals(owner)
                    : coupon.getString("code").equalsIgnoreCase(code) && (owner == null || owner.equals(userId));
            if (named) {
                checkUsable(coupon, goods);
                return coupon;
            }
        }
        throw new ShopServer.ApiError(404, "No such coupon: " + code);
    }

    private static void checkUsable(JSONObject coupon, Goods goods) throws ShopServer.ApiError {
        long now = System.currentTimeMillis() / 1000;
        if (coupon.getBooleanValue("used")) {
            throw new ShopServer.ApiError(400, "This coupon has been used");
        } else if (now < coupon.getLongValue("beginTime")) {
            throw new ShopServer.ApiError(400, "This coupon is not valid yet");
        } else if (now > coupon.getLongValue("endTime")) {
            throw new ShopServer.ApiError(400, "This coupon has expired");
        } else if (goods.total() < coupon.getDoubleValue("min_amount")) {
            throw new ShopServer.ApiError(400, "This coupon needs an order of " + money(coupon.getDoubleValue("min_amount")) + " or more");
        }
    }

    /** What the coupon takes off the goods: its value, at most their total. */
    private static double discount(JSONObject coupon, Goods goods) {
        return Math.min(coupon.getDoubleValue("value"), goods.total());
    }

    /** A coupon as the coupon lists show it, its stat "unused", "used" or "expired". */
    private static JSONObject couponItem(JSONObject coupon) {
        JSONObject item = new JSONObject(true);
        for (String key : new String[] {"couponId", "couponName", "beginTime", "endTime", "type", "usableRange", "valueDesc", "value"}) {
            item.put(key, coupon.get(key));
        }
        item.put("stat", coupon.getBooleanValue("used") ? "used"
                : System.currentTimeMillis() / 1000 > coupon.getLongValue("endTime") ? "expired" : "unused");
        return item;
    }

    /** A sum of money: a whole number as such, else with two decimals. */
    static Object money(double value) {
        if (value == Math.rint(value)) {
            return (long) value;
        }
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
    }
}
