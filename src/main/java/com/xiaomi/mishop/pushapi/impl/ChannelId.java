/*
 * Integer channel ids; a client stores one and sends it with each command.
 */
package com.xiaomi.mishop.pushapi.impl;

class ChannelId {
    static final int MsgCenter = 1;
    static final int DApp = 2;
    static final int DPush = 3;
}
