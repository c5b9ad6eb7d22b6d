package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for the MiPush SDK: a message pushed to the app, notified (shown as a notification)
 * or passed through.
 */
public class MiPushMessage implements Serializable {
    private String content;
    private boolean notified;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** No message comes to a topic or an alias here. */
    public String getTopic() {
        return null;
    }

    public String getAlias() {
        return null;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
