package com.xiaomi.shop2.alive;

import java.io.ByteArrayOutputStream;

/**
 * Writes and reads the few protobuf messages of the connectivity reports, in protobuf's wire
 * format: varint fields and length-delimited byte fields.
 */
public class ProtobufUtil {
    private static final ProtobufUtil sInstance = new ProtobufUtil();

    public static ProtobufUtil getInstance() {
        return sInstance;
    }

    /** The request: 1 version, 2 type, 3 length of the entity, 4 the entity. */
    public byte[] mergeRequestBody(int version, int type, int length, byte[] entity) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeVarintField(out, 1, version);
        writeVarintField(out, 2, type);
        writeVarintField(out, 3, length);
        writeBytesField(out, 4, entity);
        return out.toByteArray();
    }

    void writeVarintField(ByteArrayOutputStream out, int field, long value) {
        writeVarint(out, field << 3);
        writeVarint(out, value);
    }

    void writeBytesField(ByteArrayOutputStream out, int field, byte[] value) {
        writeVarint(out, (field << 3) | 2);
        writeVarint(out, value.length);
        out.write(value, 0, value.length);
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    /**
     * Reads the varint field with the given number from a message; -1 when the message lacks it,
     * and null data or a broken message gives -1 too.
     */
    public long readVarintField(byte[] data, int field) {
        int[] pos = {0};
        try {
            while (data != null && pos[0] < data.length) {
                long key = readVarint(data, pos);
                int wireType = (int) (key & 7);
                if (wireType == 0) {
                    long value = readVarint(data, pos);
                    if ((key >>> 3) == field) {
                        return value;
                    }
                } else if (wireType == 2) {
                    pos[0] += (int) readVarint(data, pos);
                } else {
                    return -1;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        }
        return -1;
    }

    private static long readVarint(byte[] data, int[] pos) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = data[pos[0]++];
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }
}
