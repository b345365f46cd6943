/*
 * Toggles the note's lock flag when the lock icon is clicked. Every click first sets the save
 * label to "保存" and marks the activity as being edited. If a "pass" preference is stored, it flips
 * activity.currentLock and picks one of four icons by lock state and night mode. If none is
 * stored, it shows a dialog whose positive action opens EPasswordActivity.
 */
package com.valnoto.memorandum.everyday.ui.input

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.core.widget.dialog.DialogHelper
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ui.home.setting.EPasswordActivity
import com.valnoto.memorandum.everyday.util.ESharedPreUtils

class LockClickListener(private val activity: ENewNoteActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        val tv_save = activity.findViewById<TextView>(R.id.tv_save)
        // This runs even when no password is set. With the label at "保存" and isEdit true,
        // BackClickListener will ask to save before leaving.
        tv_save.text = "保存"
        activity.isEdit = true

        // The "pass" value, which defaults to empty when absent, decides whether locking is
        // allowed at all.
        if (!TextUtils.isEmpty(ESharedPreUtils.getInstance()
                .getParam("pass", "").toString())
        ) {
            // Example: unlocked in day mode, a click sets ic_lock_day and currentLock to true, and
            // a second click sets ic_unlock_day and false.
            if (!activity.currentLock) {
                //未加密 设置加密
                if (!activity.isNight) {
                    activity.findViewById<ImageView>(R.id.iv_lock)
                        .setImageResource(R.drawable.ic_lock_day)
                } else {
                    activity.findViewById<ImageView>(R.id.iv_lock)
                        .setImageResource(R.drawable.ic_lock_night)
                }
                activity.currentLock = true
            } else {
                if (!activity.isNight) {
                    activity.findViewById<ImageView>(R.id.iv_lock)
                        .setImageResource(R.drawable.ic_unlock_day)
                } else {
                    activity.findViewById<ImageView>(R.id.iv_lock)
                        .setImageResource(R.drawable.ic_unlock_night)
                }
                activity.currentLock = false
            }
        } else {
            // Here the lock flag and icon stay unchanged; only the label and edit flag above have
            // changed.
            DialogHelper.show(activity) {
                setMessage("请先设置您的隐私箱密码，设置成功后浏览上锁备忘录需密码访问")
                setPositiveText("前往设置")
                setNegativeText("确认退出")
                setPositiveAction {
                    activity.startActivity(
                        Intent(
                            activity,
                            EPasswordActivity::class.java
                        )
                    )
                }
            }
        }
    }

}
