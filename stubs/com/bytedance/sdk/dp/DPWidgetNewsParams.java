// Stand-in for the ByteDance/Pangle content SDK's DPWidgetNewsParams (com.bytedance.sdk.dp, not
// served): settings of the news widget (none are used by the app).
package com.bytedance.sdk.dp;

public class DPWidgetNewsParams {
    public static DPWidgetNewsParams obtain() {
        return new DPWidgetNewsParams();
    }
}
