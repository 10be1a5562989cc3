package com.tormero.anlvassistant.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import base.log.Logger;

/**
 * <p>
 * JSON转换工具
 */

public class JsonUtils {
    private static Gson gson;

    static {
        // Null fields are written out explicitly, and maps with object keys are serialized as
        // arrays of entries instead of through key.toString().
        gson = new GsonBuilder()
                .serializeNulls()
                .enableComplexMapKeySerialization()
                .create();
    }

    /**
     * 将json字符串转为实体对象
     *
     * @param json     json字符串
     * @param classOfT
     * @param <T>
     * @return
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        // Malformed JSON is logged and null is returned, so callers must handle null.
        try {
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * 将对象转换为json
     *
     * @param src
     * @return
     */
    public static String toJson(Object src) {
        return gson.toJson(src);
    }


    /**
     * 将列表转换为json字符串
     *
     * @param list
     * @param <T>  实体类型
     * @return
     */
    public static <T> String toJsonList(List<T> list) {
        return gson.toJson(list);
    }
}
