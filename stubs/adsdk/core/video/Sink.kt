// Stand-in for the ad SDK's video ad requests (adsdk.core.video.Sink, not served): the rewarded
// video and its alternate both play as the stand-in XCommonParams does.
package adsdk.core.video

import com.dorvonix.gd.listener.XCommonParams

object Sink {
    class BaseDialog : XCommonParams()
    class AlternateVideoParams : XCommonParams()
}
