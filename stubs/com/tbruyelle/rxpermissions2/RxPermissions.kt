// Stand-in for RxPermissions 0.10 (com.tbruyelle.rxpermissions2, not served), on RxJava 2 and the
// platform's runtime permissions: granted permissions are reported at once; the others are asked
// for through a headless fragment and reported when the user answers.
package com.tbruyelle.rxpermissions2

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

class RxPermissions private constructor(private val context: Context, private val fragmentManager: FragmentManager) {

    constructor(activity: FragmentActivity) : this(activity, activity.supportFragmentManager)
    constructor(fragment: Fragment) : this(fragment.requireContext(), fragment.childFragmentManager)

    /** One Permission per name, in the order given. */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        val asker = asker()
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        val results = permissions.map {
            if (it in missing) asker.resultOf(it) else Observable.just(Permission(it, true))
        }
        if (missing.isNotEmpty()) asker.ask(missing.toTypedArray())
        return Observable.concat(results)
    }

    /** One Permission for all the names, granted only if every one is (the editor asks for several at once). */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        requestEach(*permissions).toList().map { all -> Permission(permissions.joinToString(), all.all { it.granted }) }.toObservable()

    /** Whether every one of the names is granted, told once. */
    fun request(vararg permissions: String): Observable<Boolean> =
        requestEachCombined(*permissions).map { it.granted }

    private fun asker(): RxPermissionsFragment {
        (fragmentManager.findFragmentByTag(TAG) as? RxPermissionsFragment)?.let { return it }
        val fragment = RxPermissionsFragment()
        fragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        return fragment
    }

    /** Headless fragment that asks the platform and hands each answer to the waiting subscriber. */
    class RxPermissionsFragment : Fragment() {
        private val waiting = HashMap<String, AsyncSubject<Permission>>()

        fun resultOf(permission: String): Observable<Permission> = waiting.getOrPut(permission) { AsyncSubject.create() }

        @Suppress("DEPRECATION")
        fun ask(permissions: Array<String>) = requestPermissions(permissions, REQUEST_CODE)

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            permissions.forEachIndexed { i, name ->
                waiting.remove(name)?.apply {
                    onNext(Permission(name, grantResults[i] == PackageManager.PERMISSION_GRANTED))
                    onComplete()
                }
            }
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
        const val REQUEST_CODE = 42
    }
}
