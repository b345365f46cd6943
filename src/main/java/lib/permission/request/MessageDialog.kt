package lib.permission.request

import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable

/** Asks for permissions and tells once whether all of them are granted. */
class MessageDialog(private val activity: FragmentActivity) {
    fun request(vararg permissions: String): Observable<Boolean> =
        RxPermissions(activity).requestEachCombined(*permissions).map { it.granted }
}
