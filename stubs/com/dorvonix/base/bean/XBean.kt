// Stand-in for the com.dorvonix ad SDK's ad slot XBean (not served): the position and the ad
// source ("luck") that serves it.
package com.dorvonix.base.bean

class XBean(
    var positionId: Int? = null,
    var positionName: String? = null,
    var luckTypeId: Int? = null,
    var luckId: String? = null
)
