package com.xiaomi.shop.util;

import com.xiaomi.shop.model.Tags;
import com.xiaomi.shop.request.HostManager;
import com.xiaomi.shop.request.Request;
import com.xiaomi.shop.xmsf.account.LoginManager;
import com.xiaomi.shop2.util.AndroidUtil;
import com.xiaomi.shop2.util.ThreadPool;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's favourites: the commodity ids loaded from the server, and adding or
 * dropping one product. Requests run on the thread pool.
 */
public class FavUtil {

    /** Told when a load of the favourite ids has succeeded (on a pool thread). */
    public interface LoadCallback {
        void onLoadFinish();
    }

    /** Told on the main thread when a favourite was added or dropped. */
    public interface OnFavListener {
        void onFavChanged();
    }

    /** The favourite commodity ids; null until loaded, and again after each login or logout. */
    public static Set<String> favIds;

    private static final List<LoadCallback> sCallbacks = new CopyOnWriteArrayList<LoadCallback>();
    private static OnFavListener sFavListener;

    public static void setCallback(LoadCallback callback) {
        if (!sCallbacks.contains(callback)) {
            sCallbacks.add(callback);
        }
    }

    public static void unsetCallback(LoadCallback callback) {
        sCallbacks.remove(callback);
    }

    public static void setFavListener(OnFavListener listener) {
        sFavListener = listener;
    }

    /** A product id "a_42_b" belongs to commodity "42"; ids of fewer parts are their own. */
    public static String productIdToComodityId(String productId) {
        String[] parts = productId.split("_");
        return parts.length > 2 ? parts[1] : productId;
    }

    /** Loads the ids (reply data: an array of commodity ids), then tells the callbacks. */
    public static void loadFavIds() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Request request = new Request(HostManager.getFavIds());
                request.addParam("user_id", LoginManager.getInstance().getUserId());
                JSONObject json = request.requestJSON();
                JSONArray ids = Tags.isJSONResultOK(json) ? json.optJSONArray(Tags.DATA) : null;
                if (ids == null) {
                    return;
                }
                Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());
                for (int i = 0; i < ids.length(); i++) {
                    loaded.add(ids.optString(i));
                }
                favIds = loaded;
                for (LoadCallback callback : sCallbacks) {
                    callback.onLoadFinish();
                }
            }
        });
    }

    /** Adds the product to the favourites (fav true) or drops it. */
    public static void changeFav(final String productId, final boolean fav) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Request request = new Request(fav ? HostManager.getFavoriteAdd() : HostManager.getFavoriteDrop());
                request.addParam("user_id", LoginManager.getInstance().getUserId());
                request.addParam(HostManager.Parameters.Keys.PRODUCT_ID, productId);
                if (!Tags.isJSONResultOK(request.requestJSON())) {
                    return;
                }
                Set<String> ids = favIds;
                if (ids != null) {
                    if (fav) {
                        ids.add(productIdToComodityId(productId));
                    } else {
                        ids.remove(productIdToComodityId(productId));
                    }
                }
                AndroidUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sFavListener != null) {
                            sFavListener.onFavChanged();
                        }
                    }
                });
            }
        });
    }
}
