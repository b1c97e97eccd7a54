/*
 * Sends the user to the system app-details settings screen for this package, and reports false
 * instead of throwing when no such screen exists.
 */
package shop.yingqiu.yingqiuzl.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtils {

    // 打开本应用的设置页，返回是否打开
    public static boolean gotoPermissionSetting(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
