package com.xiaomi.stubs;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in plumbing: the hosts the app names can't be reached here. When the system property
 * {@value #PROPERTY} holds a base URL (the local stub shop server), every request is sent there
 * instead, keeping the path and query, with the original host in the {@value #HOST_HEADER} header.
 * This is the one place the setting is read.
 */
public final class ServerRedirect {
    public static final String PROPERTY = "shop.server";
    public static final String HOST_HEADER = "X-Original-Host";

    private ServerRedirect() {
    }

    public static HttpURLConnection open(String url) throws IOException {
        URL original = new URL(url);
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return (HttpURLConnection) original.openConnection();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server + original.getFile()).openConnection();
        connection.setRequestProperty(HOST_HEADER, original.getHost());
        return connection;
    }
}
