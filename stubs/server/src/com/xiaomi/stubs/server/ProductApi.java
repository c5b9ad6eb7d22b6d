package com.xiaomi.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The tablet app's product browsing under /pad/: category lists and search (paged, sorted and
 * filtered by phone model), the phone models, a product's details, combos and adding to the cart,
 * and the user's favourites. Products are data's "products" (adapt: phone codes, add_time, images,
 * content_images, acts, combo: groups of {product_id, style}) plus the cases made from
 * "caseSeries"; "phoneModels", "styleGroups" (style lists shared by the products they name),
 * "starProducts" (banner per search keyword) and "favorites" (user id to product ids) go with them.
 */
class ProductApi {

    static void register(final ShopServer server) {
        addCaseSeries(server);

        server.route("/pad/product/allProductList",
                call -> page(call, matching(server, categoryIds(server, call.param("cat_id")), null, call)));

        server.route("/pad/product/xmSearch", call -> {
            String keyword = call.text("keyword").toLowerCase();
            List<JSONObject> found = matching(server, null, keyword, call);
            JSONObject reply = page(call, found);
            reply.put("total_count", String.valueOf(found.size()));
            for (Object star : server.data.getJSONArray("starProducts")) {
                if (((JSONObject) star).getString("keyword").equalsIgnoreCase(keyword)) {
                    JSONObject banner = new JSONObject(true);
                    banner.putAll((JSONObject) star);
                    banner.remove("keyword");
                    reply.put("star_product", banner);
                }
            }
            return reply;
        });

        server.route("/pad/product/phoneAdapt", call -> {
            String catId = call.param("cateid");
            List<String> catIds = catId == null || catId.isEmpty() ? null : categoryIds(server, catId);
            JSONArray models = new JSONArray();
            for (Object model : server.data.getJSONArray("phoneModels")) {
                for (Object product : server.data.getJSONArray("products")) {
                    JSONObject p = (JSONObject) product;
                    if ((catIds == null || catIds.contains(p.getString("cat_id")))
                            && adapts(p, ((JSONObject) model).getString("phone_code"))) {
                        models.add(model);
                        break;
                    }
                }
            }
            return models;
        });

        server.route("/pad/product/view", call -> {
            JSONObject p = find(server, call.param("product_id"));
            JSONObject reply = listItem(p);
            reply.put("is_choice_combo", p.containsKey("combo"));
            reply.put("cat_id", p.getString("cat_id"));
            reply.put("cat_name", categoryName(server.data.getJSONArray("categories"), p.getString("cat_id")));
            reply.put("gallery_images", p.getJSONArray("images"));
            reply.put("content_images", p.containsKey("content_images") ? p.getJSONArray("content_images") : new JSONArray());
            JSONArray adapt = new JSONArray();
            for (Object model : server.data.getJSONArray("phoneModels")) {
                if (adapts(p, ((JSONObject) model).getString("phone_code"))) {
                    adapt.add(new JSONObject(true).fluentPut("phone_code", ((JSONObject) model).get("phone_code"))
                            .fluentPut("phone_name", ((JSONObject) model).getString("phone_name")));
                }
            }
            reply.put("adapt_phone", adapt);
            JSONArray acts = new JSONArray();
            for (Object act : p.containsKey("acts") ? p.getJSONArray("acts") : new JSONArray()) {
                acts.add(new JSONObject().fluentPut("acts_description", act));
            }
            reply.put("can_join_acts", acts);
            reply.put("style_list", new JSONArray());
            for (Object group : server.data.getJSONArray("styleGroups")) {
                for (Object style : (JSONArray) group) {
                    if (holds(((JSONObject) style).getJSONArray("style_data"), p.getString("product_id"))) {
                        reply.put("style_list", group);
                    }
                }
            }
            return reply;
        });

        server.route("/pad/shopping/styleList", call -> {
            JSONObject combo = find(server, call.param("product_id"));
            if (!combo.containsKey("combo")) {
                throw new ShopServer.ApiError(400, combo.getString("product_name") + " is not a combo");
            }
            JSONArray groups = new JSONArray();
            for (Object group : combo.getJSONArray("combo")) {
                JSONObject choices = new JSONObject(true);
                for (Object choice : (JSONArray) group) {
                    JSONObject p = find(server, ((JSONObject) choice).getString("product_id"));
                    choices.put(String.valueOf(choices.size() + 1), new JSONObject(true)
                            .fluentPut("product_id", p.getString("product_id"))
                            .fluentPut("product_name", p.getString("product_name"))
                            .fluentPut("product_style", ((JSONObject) choice).getString("style"))
                            .fluentPut("is_sale", p.getBooleanValue("is_on_sale"))
                            .fluentPut("image_url", new JSONObject().fluentPut("url", p.getString("image_url"))));
                }
                groups.add(choices);
            }
            return new JSONObject().fluentPut("result", groups);
        });

        server.route("/pad/shopping/addCart", call -> {
            JSONObject account = call.account();
            JSONObject p = find(server, call.param("product_id"));
            String itemId = call.param("item_id") == null ? "" : call.param("item_id");
            checkOnSale(p);
            if (p.containsKey("combo")) {
                JSONArray groups = p.getJSONArray("combo");
                String[] chosen = itemId.split("\\|");
                if (chosen.length != groups.size()) {
                    throw new ShopServer.ApiError(400, "Choose one item of each part of the combo");
                }
                for (int i = 0; i < chosen.length; i++) {
                    if (!holds(groups.getJSONArray(i), chosen[i])) {
                        throw new ShopServer.ApiError(400, "Choose one item of each part of the combo");
                    }
                    checkOnSale(find(server, chosen[i]));
                }
            } else {
                itemId = "";
            }
            JSONArray cart = server.userList("carts", account);
            for (Object item : cart) {
                JSONObject entry = (JSONObject) item;
                if (entry.getString("product_id").equals(p.getString("product_id"))
                        && itemId.equals(entry.getString("item_id") == null ? "" : entry.getString("item_id"))) {
                    entry.put("num", entry.getIntValue("num") + 1);
                    return new JSONObject().fluentPut("result", "true");
                }
            }
            JSONObject entry = new JSONObject(true).fluentPut("product_id", p.getString("product_id"));
            if (!itemId.isEmpty()) {
                entry.put("item_id", itemId);
            }
            cart.add(entry.fluentPut("num", 1));
            return new JSONObject().fluentPut("result", "true");
        });

        server.route("/pad/user/favoriteIds", call -> server.userList("favorites", call.account()));

        server.route("/pad/user/favoriteAdd", call -> {
            JSONArray ids = server.userList("favorites", call.account());
            String id = find(server, call.param("product_id")).getString("product_id");
            if (!ids.contains(id)) {
                ids.add(id);
            }
            return ids;
        });

        server.route("/pad/user/favoriteDrop", call -> {
            JSONArray ids = server.userList("favorites", call.account());
            ids.remove(call.param("product_id"));
            return ids;
        });
    }

    /** Adds to the products the cases of "caseSeries": one per phone model and colour, with a colour style group per model. */
    private static void addCaseSeries(ShopServer server) {
        JSONObject series = server.data.getJSONObject("caseSeries");
        JSONArray colours = series.getJSONArray("colours");
        JSONArray models = series.getJSONArray("models");
        for (int a = 0; a < models.size(); a++) {
            String modelName = null;
            for (Object model : server.data.getJSONArray("phoneModels")) {
                if (((JSONObject) model).getIntValue("phone_code") == models.getIntValue(a)) {
                    modelName = ((JSONObject) model).getString("phone_name");
                }
            }
            JSONArray choices = new JSONArray();
            for (int b = 0; b < colours.size(); b++) {
                int n = a * colours.size() + b;
                String id = String.valueOf(series.getIntValue("first_id") + n);
                String image = "http://img.shop.example/img/p" + id + ".png";
                server.data.getJSONArray("products").add(new JSONObject(true)
                        .fluentPut("product_id", id)
                        .fluentPut("product_name", modelName + " Case " + colours.getString(b))
                        .fluentPut("price", series.getIntValue("price") + b)
                        .fluentPut("market_price", series.getIntValue("market_price") + b)
                        .fluentPut("cat_id", series.getString("cat_id"))
                        .fluentPut("is_on_sale", !colours.getString(b).equals(series.getString("off_sale")))
                        .fluentPut("image_url", image)
                        .fluentPut("images", new JSONArray().fluentAdd(image))
                        .fluentPut("adapt", new JSONArray().fluentAdd(models.get(a)))
                        .fluentPut("add_time", LocalDate.parse(series.getString("first_added")).plusDays(n).toString()));
                choices.add(new JSONObject(true).fluentPut("name", colours.getString(b)).fluentPut("product_id", id)
                        .fluentPut("icon", "http://img.shop.example/img/swatch-" + colours.getString(b).toLowerCase() + ".png"));
            }
            server.data.getJSONArray("styleGroups").add(new JSONArray().fluentAdd(
                    new JSONObject(true).fluentPut("style_type", "Colour").fluentPut("style_data", choices)));
        }
    }

    /** The product with this id; a refusal when there is none. */
    static JSONObject find(ShopServer server, String productId) throws ShopServer.ApiError {
        JSONObject product = productId == null ? null : PadApi.product(server, productId);
        if (product == null) {
            throw new ShopServer.ApiError(404, "No product " + productId);
        }
        return product;
    }

    private static void checkOnSale(JSONObject product) throws ShopServer.ApiError {
        if (!product.getBooleanValue("is_on_sale")) {
            throw new ShopServer.ApiError(400, product.getString("product_name") + " is sold out");
        }
    }

    /** The category's id with the ids of its children (a top category stands for all of them). */
    private static List<String> categoryIds(ShopServer server, String catId) {
        List<String> ids = new ArrayList<String>();
        ids.add(catId);
        for (Object category : server.data.getJSONArray("categories")) {
            if (((JSONObject) category).getString("cat_id").equals(catId)) {
                for (Object child : ((JSONObject) category).getJSONArray("children")) {
                    ids.add(((JSONObject) child).getString("cat_id"));
                }
            }
        }
        return ids;
    }

    /** The name of the first category (top or child) with this id; "" when none. */
    private static String categoryName(JSONArray categories, String catId) {
        for (Object item : categories) {
            JSONObject category = (JSONObject) item;
            if (category.getString("cat_id").equals(catId) && category.getString("product_id") == null) {
                return category.getString("cat_name");
            }
            String name = category.containsKey("children") ? categoryName(category.getJSONArray("children"), catId) : "";
            if (!name.isEmpty()) {
                return name;
            }
        }
        return "";
    }

    private static boolean adapts(JSONObject product, String phoneCode) {
        for (Object code : product.containsKey("adapt") ? product.getJSONArray("adapt") : new JSONArray()) {
            if (String.valueOf(code).equals(phoneCode)) {
                return true;
            }
        }
        return false;
    }

    /** Whether one of the choices (objects with a product_id) names the product. */
    private static boolean holds(JSONArray choices, String productId) {
        for (Object choice : choices) {
            if (((JSONObject) choice).getString("product_id").equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /** The products in the categories (null: any) whose name holds the keyword (null: any), of the
     * phone model "adapt" (empty: any), in the order "sort_type" names. */
    private static List<JSONObject> matching(ShopServer server, List<String> catIds, String keyword, ShopServer.Call call) {
        String adapt = call.param("adapt") == null ? "" : call.param("adapt");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Object item : server.data.getJSONArray("products")) {
            JSONObject p = (JSONObject) item;
            if ((catIds == null || catIds.contains(p.getString("cat_id")))
                    && (keyword == null || p.getString("product_name").toLowerCase().contains(keyword))
                    && (adapt.isEmpty() || adapts(p, adapt))) {
                found.add(p);
            }
        }
        String sort = call.param("sort_type") == null ? "" : call.param("sort_type");
        if (sort.equals("1")) {
            found.sort(Comparator.comparing((JSONObject p) -> p.getString("add_time")).reversed());
        } else if (sort.equals("3")) {
            found.sort(Comparator.comparingInt((JSONObject p) -> CommentApi.comments(server, p.getString("product_id")).size()).reversed());
        } else if (sort.equals("8")) {
            found.sort(Comparator.comparingDouble((JSONObject p) -> p.getDoubleValue("price")));
        } else if (sort.equals("10")) {
            found.sort(Comparator.comparingDouble((JSONObject p) -> p.getDoubleValue("price")).reversed());
        }
        return found;
    }

    /** Page "pageindex" (from 1) of "pagesize" products, as data.product. */
    private static JSONObject page(ShopServer.Call call, List<JSONObject> products) {
        JSONArray page = new JSONArray();
        for (JSONObject p : slice(products, call)) {
            page.add(listItem(p));
        }
        return new JSONObject(true).fluentPut("product", page);
    }

    /** The part of the list on page "pageindex" (from 1) of "pagesize" items. */
    static <T> List<T> slice(List<T> list, ShopServer.Call call) {
        int size = Integer.parseInt(call.param("pagesize"));
        int from = Math.max(0, Math.min(list.size(), (Integer.parseInt(call.param("pageindex")) - 1) * size));
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** A product as lists show it. */
    private static JSONObject listItem(JSONObject p) {
        JSONObject item = new JSONObject(true);
        for (String key : new String[] {"product_id", "product_name", "price", "market_price", "image_url",
                "open_type", "link_url", "is_login"}) {
            if (p.containsKey(key)) {
                item.put(key, p.get(key));
            }
        }
        item.put("is_sale", p.getBooleanValue("is_on_sale"));
        return item;
    }
}
