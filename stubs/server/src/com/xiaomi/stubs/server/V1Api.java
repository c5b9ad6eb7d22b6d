package com.xiaomi.stubs.server;

import com.alibaba.fastjson.JSONObject;

/**
 * The API of the shop's other clients, under /v1/: the push reg ids the app reports (data
 * "pushRegIds": reg id to its device, product and user).
 */
class V1Api {

    static void register(final ShopServer server) {
        server.route("/v1/msg_center/collect_regid", call -> {
            JSONObject device = new JSONObject(true);
            device.put("device", call.param("device"));
            device.put("product", call.param("product"));
            device.put("appOthers", call.param("appOthers"));
            device.put("userId", call.cookies.get("userId"));
            regIds(server).put(call.param("regId"), device);
            return new JSONObject();
        });
        server.route("/v1/msg_center/cancel_regid", call -> {
            regIds(server).remove(call.param("regId"));
            return new JSONObject();
        });
    }

    private static JSONObject regIds(ShopServer server) {
        if (server.data.getJSONObject("pushRegIds") == null) {
            server.data.put("pushRegIds", new JSONObject());
        }
        return server.data.getJSONObject("pushRegIds");
    }
}
