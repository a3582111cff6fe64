/*
 * Thin wrappers over one shared Gson instance: parse by class for a plain object, or by reflective
 * Type for generic types such as lists.
 */
package fenlavo.stormcancer.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson解析工具类
 */
public class GsonUtils {

    private static Gson gson = new Gson();

    public static <T> T parseJsonObjStr(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T parseJsonArrStr(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
