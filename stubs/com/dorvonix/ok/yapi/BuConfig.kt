// Stand-in for the com.dorvonix SDK's host choice BuConfig (not served): main host or fallback.
package com.dorvonix.ok.yapi

class BuConfig(val main: Boolean)
