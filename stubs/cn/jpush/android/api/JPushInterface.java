// Stand-in for the JPush Android SDK's JPushInterface (cn.jpush.android.api, not served): no push
// service; init and the notification builder are kept, and each reported notification open is
// logged and recorded in `openedReports` (read by tests).
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    /** Message ids of the notification opens reported, oldest first. */
    public static final List<String> openedReports = Collections.synchronizedList(new ArrayList<>());

    private static CustomPushNotificationBuilder defaultBuilder;

    public static void init(Context context) {
        Log.i(TAG, "init (stand-in: no push service)");
    }

    public static void setDefaultPushNotificationBuilder(CustomPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
        openedReports.add(msgId);
        Log.i(TAG, "notification opened: msgId=" + msgId + " sdk=" + whichPushSDK);
    }
}
