/*
 * Cookies are saved and loaded under the request's host, with both methods locking the same
 * instance.
 */
package netkit.http.client.core.cookie

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/** In-memory cookie jar: the cookies each host set, sent back to that host while unexpired. */
class CookieJarImpl : CookieJar {
    /**
     * Keyed by host without port, so two ports of one host share cookies.
     */
    private val store = HashMap<String, MutableList<Cookie>>()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val list = store.getOrPut(url.host) { mutableListOf() }
        // An incoming cookie with the same name and path replaces the stored one.
        list.removeAll { old -> cookies.any { it.name == old.name && it.path == old.path } }
        list.addAll(cookies)
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        val list = store[url.host] ?: return emptyList()
        // Expired cookies leave the store only when that host is next loaded.
        list.removeAll { it.expiresAt < now }
        return list.filter { it.matches(url) }
    }

    companion object {
        @JvmField
        val cookie: CookieJar = CookieJarImpl()
    }
}
