/*
 * Wraps the AndroidX notification-manager check so callers need only a Context.
 */
package shop.yingqiu.yingqiuzl.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationsUtils {

    // 是否允许本应用发送通知
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
