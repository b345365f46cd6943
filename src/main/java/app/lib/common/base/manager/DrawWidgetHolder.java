package app.lib.common.base.manager;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPWidget;

/** Creates the ByteDance DP draw-video widget (the video tab); null when the SDK gives none. */
public final class DrawWidgetHolder {
    private static final DrawWidgetHolder INSTANCE = new DrawWidgetHolder();

    public static DrawWidgetHolder getInstance() {
        return INSTANCE;
    }

    public IDPWidget createDrawWidget(DPWidgetDrawParams params) {
        return DPSdk.factory().createDraw(params);
    }
}
