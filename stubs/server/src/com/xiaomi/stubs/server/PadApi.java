package com.xiaomi.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The tablet app's API, under /pad/ (HostManager's paths): the home grid, the category tree with
 * its hot links, the cart count, the update check and the user-info uploads, answered from the server's data;
 * products and comments are {@link ProductApi}'s and {@link CommentApi}'s.
 */
class PadApi {

    /** Product fields a home cell that opens the product shows unless the cell names its own. */
    private static final String[][] CELL_FROM_PRODUCT = {
            {"name", "product_name"}, {"price", "price"}, {"market_price", "market_price"}, {"img", "image_url"}
    };

    static void register(final ShopServer server) {
        server.route("/pad/home/padIndex", call -> {
            JSONObject home = server.data.getJSONObject("home");
            JSONObject reply = new JSONObject(true);
            reply.put("sections", sections(server, home.getJSONArray("sections")));
            reply.put("sections_up", sections(server, home.getJSONArray("sections_up")));
            return reply;
        });
        server.route("/pad/product/categoryTree", call -> {
            JSONObject reply = new JSONObject(true);
            reply.put("children", server.data.getJSONArray("categories"));
            reply.put("sections", server.data.getJSONArray("hotLinks"));
            return reply;
        });
        server.route("/pad/shopping/count", call -> {
            int count = 0;
            for (Object item : server.userList("carts", call.account())) {
                count += ((JSONObject) item).getIntValue("num");
            }
            JSONObject reply = new JSONObject();
            reply.put("result", count);
            return reply;
        });
        // keeps each upload of the app's device and user facts, in arrival order
        ShopServer.Route userInfo = call -> {
            JSONArray uploads = server.data.getJSONArray("userInfoUploads");
            if (uploads == null) {
                uploads = new JSONArray();
                server.data.put("userInfoUploads", uploads);
            }
            JSONObject upload = new JSONObject(true);
            upload.put("path", call.path);
            upload.putAll(call.params);
            uploads.add(upload);
            return new JSONObject();
        };
        server.route("/pad/stat/userInfo", userInfo);
        server.route("/v1/stat/user_info", userInfo);
        server.route("/pad/apkversion/padUpdate", call -> {
            String requestData = call.param("requestData");
            JSONObject sent = requestData == null ? null : JSON.parseObject(requestData).getJSONObject("data");
            if (sent == null) {
                throw new ShopServer.ApiError(400, "no requestData");
            }
            JSONObject newest = server.data.getJSONObject("newestApk");
            JSONObject reply = new JSONObject(true);
            reply.put("needUpdate", newest.getString("package").equals(sent.getString("package"))
                    && compareVersions(newest.getString("version"), sent.getString("version")) > 0);
            reply.put("updateUrl", newest.getString("updateUrl"));
            reply.put("version", newest.getString("version"));
            reply.put("data", newest.getJSONArray("data"));
            return reply;
        });
    }

    /** The product with this id, or null. */
    static JSONObject product(ShopServer server, String productId) {
        for (Object product : server.data.getJSONArray("products")) {
            if (((JSONObject) product).getString("product_id").equals(productId)) {
                return (JSONObject) product;
            }
        }
        return null;
    }

    /** Copies of the home sections whose product cells show the product's name, prices and image. */
    private static JSONArray sections(ShopServer server, JSONArray sections) {
        JSONArray reply = new JSONArray();
        for (Object section : sections) {
            JSONArray cells = new JSONArray();
            for (Object seedCell : ((JSONObject) section).getJSONArray("cells")) {
                JSONObject cell = new JSONObject(true);
                cell.putAll((JSONObject) seedCell);
                JSONObject product = product(server, cell.getString("product_id"));
                for (int i = 0; product != null && i < CELL_FROM_PRODUCT.length; i++) {
                    if (!cell.containsKey(CELL_FROM_PRODUCT[i][0])) {
                        cell.put(CELL_FROM_PRODUCT[i][0], product.get(CELL_FROM_PRODUCT[i][1]));
                    }
                }
                cells.add(cell);
            }
            JSONObject copy = new JSONObject(true);
            copy.put("title", ((JSONObject) section).getString("title"));
            copy.put("cells", cells);
            reply.add(copy);
        }
        return reply;
    }

    /** Compares dotted version names by their numbers: "1.10" is newer than "1.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = versionPart(x, i) - versionPart(y, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
