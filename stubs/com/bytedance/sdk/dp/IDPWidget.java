// Stand-in for the ByteDance/Pangle content SDK's IDPWidget (com.bytedance.sdk.dp, not served).
package com.bytedance.sdk.dp;

import androidx.fragment.app.Fragment;

public interface IDPWidget {
    /** The widget's screen, to be added to the host's fragments. */
    Fragment getFragment();
}
