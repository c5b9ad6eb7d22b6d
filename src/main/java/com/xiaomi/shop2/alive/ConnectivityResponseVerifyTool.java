package com.xiaomi.shop2.alive;

/**
 * Checks the stats server's reply to a report: a protobuf message whose field 1 is the result
 * code, 0 when the report was taken.
 */
public class ConnectivityResponseVerifyTool {
    private boolean mCorrect;

    public void parseResponse(byte[] data) {
        mCorrect = ProtobufUtil.getInstance().readVarintField(data, 1) == 0;
    }

    public boolean isResponseDataCorrect() {
        return mCorrect;
    }
}
