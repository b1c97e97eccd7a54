/*
 * Gives typed reads and single-key removal over one private preferences file, share_data.
 */
package shop.yingqiu.yingqiuzl.utils;

import android.content.Context;
import android.content.SharedPreferences;

// SharedPreferences 读写，按默认值的类型取值
public class SPUtils {

    public static final String FILE_NAME = "share_data";

    /**
     * A default of any other type, or a null default, gives null. A stored value whose type
     * differs from the default's makes the SharedPreferences getter throw ClassCastException: for
     * example, a key saved as a String and read with default 0.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    public static void remove(Context context, String key) {
        // apply writes to disk later, but the in-memory entry is gone at once, so a following get
        // already sees the default.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
