package com.xiaomi.padshop.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.xiaomi.padshop.R;

/**
 * Shares a web page to WeChat, to a chat or to Moments, through the WeChat SDK.
 */
public class SendToWX {
    private static final int THUMB_SIZE = 100;

    /**
     * Sends the page with its title and description; without a thumbnail the app icon is shown.
     * The user picks the chat in WeChat; toTimeline posts to Moments instead.
     */
    public static void sendWebToWX(Context context, IWXAPI api, Bitmap thumb, String url,
            String title, String description, boolean toTimeline) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = description;
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        }
        if (thumb != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
