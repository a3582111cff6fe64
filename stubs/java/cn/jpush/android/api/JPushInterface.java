// Stand-in for JPush's JPushInterface: keeps the alias this device is pushed to, no push service.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static String alias;

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        Log.i("JPush", "alias: " + alias);
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }
}
