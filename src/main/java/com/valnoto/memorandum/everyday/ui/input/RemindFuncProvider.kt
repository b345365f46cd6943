/*
 * Supplies the reminder panel. Picking a time first requests calendar read and write permission,
 * and only then replaces the note's reminder with the chosen date.
 */
package com.valnoto.memorandum.everyday.ui.input

import android.Manifest
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import java.util.Date

class RemindFuncProvider (private val activity: ENewNoteActivity) : () -> Fragment {

    override fun invoke(): Fragment {
        val remindFragment = ENoteRemindFragment.newInstance()
        remindFragment.setOnTimeSelectListener { date ->
            RxPermissions(activity)
                .request(Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR)
                .subscribe {
                    // The permission result is true only when both permissions are granted. The
                    // panel then closes, and the old reminder is deleted before the new date is
                    // added.
                    if(it){
                        activity.hideFunc()
                        activity.deleteRemind()
                        activity.addRemind(date)
                    }else{
                        // If permission is refused, nothing changes. A long toast asks the user to
                        // turn on calendar permission in settings.
                        ToastUtils.showLong("请在权限设置中打开日历权限")
                    }
                }
        }
        return remindFragment
    }

}
