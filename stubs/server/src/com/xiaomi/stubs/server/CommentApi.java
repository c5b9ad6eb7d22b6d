package com.xiaomi.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Product comments under /pad/newcomment/: a product's comments with their summary, the up and down
 * votes (one per user and comment), and the replies to a comment. Data: "comments" (comment_id,
 * product_id, user_name, user_avatar, comment_content, reply_content: the shop's answer,
 * average_grade, add_time, up_num, down_num, comment_images, voters: ids of the users who voted),
 * "commentReplies" (reply_id, comment_id, user_name, user_avatar, reply_content, reply_time,
 * parent_name: whose reply it answers) and each product's "comment_labels".
 */
class CommentApi {
    private static final String[] STARS = {"one_star", "two_star", "three_star", "four_star", "five_star"};

    static void register(final ShopServer server) {
        server.route("/pad/newcomment/getList", call -> {
            JSONObject product = ProductApi.find(server, call.param("product_id"));
            List<JSONObject> comments = comments(server, product.getString("product_id"));
            int[] counts = new int[STARS.length];
            for (JSONObject comment : comments) {
                counts[Math.max(1, Math.min(5, Math.round(comment.getFloatValue("average_grade")))) - 1]++;
            }
            JSONObject summary = new JSONObject(true).fluentPut("comments_total", comments.size());
            for (int i = 0; i < STARS.length; i++) {
                summary.put(STARS[i], counts[i]);
            }
            summary.put("comment_labels", product.containsKey("comment_labels") ? product.get("comment_labels") : new JSONArray());
            if ("0".equals(call.param("sort_type"))) {
                comments.sort(Comparator.comparing((JSONObject c) -> c.getString("add_time")).reversed());
            } else {
                comments.sort(Comparator.comparingInt((JSONObject c) -> c.getIntValue("up_num")).reversed());
            }
            JSONArray page = new JSONArray();
            for (JSONObject comment : ProductApi.slice(comments, call)) {
                JSONObject item = new JSONObject(true);
                item.putAll(comment);
                item.remove("product_id");
                item.remove("voters");
                item.put("user_reply_num", replies(server, comment.getString("comment_id")).size());
                page.add(item);
            }
            return new JSONObject(true).fluentPut("summary", summary).fluentPut("comments", page);
        });

        server.route("/pad/newcomment/up", call -> vote(server, call, "up_num"));
        server.route("/pad/newcomment/down", call -> vote(server, call, "down_num"));

        server.route("/pad/newcomment/getReplyList", call -> {
            List<JSONObject> replies = replies(server, comment(server, call.param("comment_id")).getString("comment_id"));
            return new JSONObject(true).fluentPut("count", replies.size())
                    .fluentPut("list", new JSONArray(new ArrayList<Object>(ProductApi.slice(replies, call))));
        });

        server.route("/pad/newcomment/reply", call -> {
            JSONObject account = call.account();
            String content = call.text("content");
            if (content.isEmpty()) {
                throw new ShopServer.ApiError(400, "Write a reply first");
            }
            // the id is a comment's, or a reply's when answering that reply
            String parentName = "";
            String commentId = call.param("comment_id");
            for (Object item : server.data.getJSONArray("commentReplies")) {
                if (((JSONObject) item).getString("reply_id").equals(commentId)) {
                    parentName = ((JSONObject) item).getString("user_name");
                    commentId = ((JSONObject) item).getString("comment_id");
                }
            }
            comment(server, commentId);
            long replyId = 0;
            for (Object item : server.data.getJSONArray("commentReplies")) {
                replyId = Math.max(replyId, Long.parseLong(((JSONObject) item).getString("reply_id")));
            }
            JSONObject reply = new JSONObject(true).fluentPut("reply_id", String.valueOf(replyId + 1))
                    .fluentPut("comment_id", commentId)
                    .fluentPut("user_name", account.getString("userName"))
                    .fluentPut("user_avatar", "http://img.shop.example/img/avatar-" + account.getString("userId") + ".png")
                    .fluentPut("reply_content", content)
                    .fluentPut("reply_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                    .fluentPut("parent_name", parentName);
            server.data.getJSONArray("commentReplies").add(reply);
            return reply;
        });
    }

    /** The product's comments, in data order. */
    static List<JSONObject> comments(ShopServer server, String productId) {
        List<JSONObject> comments = new ArrayList<JSONObject>();
        for (Object item : server.data.getJSONArray("comments")) {
            if (((JSONObject) item).getString("product_id").equals(productId)) {
                comments.add((JSONObject) item);
            }
        }
        return comments;
    }

    /** The comment's replies, oldest first. */
    private static List<JSONObject> replies(ShopServer server, String commentId) {
        List<JSONObject> replies = new ArrayList<JSONObject>();
        for (Object item : server.data.getJSONArray("commentReplies")) {
            if (((JSONObject) item).getString("comment_id").equals(commentId)) {
                replies.add((JSONObject) item);
            }
        }
        return replies;
    }

    /** The comment with this id; a refusal when there is none. */
    private static JSONObject comment(ShopServer server, String commentId) throws ShopServer.ApiError {
        for (Object item : server.data.getJSONArray("comments")) {
            if (((JSONObject) item).getString("comment_id").equals(commentId)) {
                return (JSONObject) item;
            }
        }
        throw new ShopServer.ApiError(404, "No comment " + commentId);
    }

    /** Counts the user's vote in the comment's up_num or down_num, once per user and comment. */
    private static JSONObject vote(ShopServer server, ShopServer.Call call, String count) throws ShopServer.ApiError {
        JSONObject account = call.account();
        JSONObject comment = comment(server, call.param("comment_id"));
        JSONArray voters = comment.getJSONArray("voters");
        if (voters.contains(account.getString("userId"))) {
            throw new ShopServer.ApiError(409, "You have already rated this comment");
        }
        voters.add(account.getString("userId"));
        comment.put(count, comment.getIntValue(count) + 1);
        return new JSONObject(true).fluentPut("up_num", comment.getIntValue("up_num"))
                .fluentPut("down_num", comment.getIntValue("down_num"));
    }
}
