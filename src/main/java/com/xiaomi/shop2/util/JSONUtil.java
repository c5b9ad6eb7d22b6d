package com.xiaomi.shop2.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON text to and from model classes (their fields named by {@code @JSONField}).
 */
public class JSONUtil {

    public static <T> T parse(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String format(Object object) {
        return JSON.toJSONString(object);
    }
}
