// Stand-in for the JPush Android SDK's CustomPushNotificationBuilder (cn.jpush.android.api, not
// served): the notification layout and the ids of its icon, title and text views.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {
    public final int layoutId;
    public final int iconId;
    public final int titleId;
    public final int textId;

    public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
        this.layoutId = layoutId;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }
}
