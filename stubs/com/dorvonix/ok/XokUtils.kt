// Stand-in for the com.dorvonix SDK's HTTP config XokUtils (not served): the app server's base
// host, from Java system properties: `app.api.host` (default "memo.test"; may carry a port, e.g.
// "memo.test:8443"), and after setConfig(BuConfig(false)) the fallback `app.api.host.backup`
// (default: the same host). The app builds "https://app-api.<host>/" from it.
package com.dorvonix.ok

import com.dorvonix.ok.yapi.BuConfig

object XokUtils {
    const val HOST_SETTING = "app.api.host"
    const val BACKUP_HOST_SETTING = "app.api.host.backup"
    private const val DEFAULT_HOST = "memo.test"

    private var config = BuConfig(true)

    fun getBaseUrl(): String {
        val host = System.getProperty(HOST_SETTING, DEFAULT_HOST)
        return if (config.main) host else System.getProperty(BACKUP_HOST_SETTING, host)
    }

    fun setConfig(config: BuConfig) {
        this.config = config
    }
}
