/*
 * Turns a JSON array text into a typed array by reflection: parseArray sizes the result to the
 * JSON array, and parseObject fills one instance per object element. A slot stays null when its
 * element is not an object or fails to build, so callers must null-check entries.
 */
package com.ralvinex.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 把 JSON 数组解析成对象数组：每个元素新建一个 clazz 实例（需要无参构造），
 * 按字段名从 JSON 取值填入 String 字段。
 */
public final class JsonUtils {

    /**
     * @return 真正的 clazz[] 数组；json 为空或不是数组时返回空数组
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] parseArray(String json, Class<T> clazz) {
        JSONArray array;
        try {
            array = new JSONArray(json);
        } catch (Exception e) {
            // Any failure to read the text as an array gives a zero-length array of the right
            // element type, never null.
            return (T[]) Array.newInstance(clazz, 0);
        }
        T[] result = (T[]) Array.newInstance(clazz, array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            try {
                // A failure here is only logged; slot i stays null and later elements still parse.
                result[i] = parseObject(object, clazz);
            } catch (Exception e) {
                Logger.e("parse " + clazz.getSimpleName() + " failed: " + e.getMessage());
            }
        }
        return result;
    }

    private static <T> T parseObject(JSONObject object, Class<T> clazz) throws Exception {
        T instance = clazz.getDeclaredConstructor().newInstance();
        // getDeclaredFields sees only fields declared on clazz itself, not inherited ones.
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                    || !object.has(field.getName()) || object.isNull(field.getName())) {
                continue;
            }
            field.setAccessible(true);
            // Only String fields are set: a JSON number 5 becomes "5", while fields of other types
            // keep their defaults.
            if (field.getType() == String.class) {
                field.set(instance, object.get(field.getName()).toString());
            }
        }
        return instance;
    }
}
