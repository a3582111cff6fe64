/*
 * Wraps a SharedPreferences supplied by the caller and stores every value as a string.
 */
package fenlavo.stormcancer.util;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences工具类
 */
public class SharedPreferencesUtils {

    private SharedPreferences preferences;

    public SharedPreferencesUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * 取字符串，没有该键时返回""
     */
    public String getPreferencesStringByKey(String key) {
        return preferences.getString(key, "");
    }

    /**
     * 保存每一项
     */
    public void savePreferences(HashMap<Object, Object> map) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<Object, Object> entry : map.entrySet()) {
            // Keys and values go through String.valueOf, so an Integer 5 is stored as "5". A null
            // value is passed as null, which the Editor treats as removing that key.
            editor.putString(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        // commit writes synchronously, so the values are on disk when this returns.
        editor.commit();
    }
}
