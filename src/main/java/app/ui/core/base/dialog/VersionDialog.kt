package app.ui.core.base.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.ui.dialog.MessageDialog

/**
 * Offers a newer version: 立即更新 opens the download URL. With mustUpdate "1"/"true" the dialog
 * has no cancel and cannot be dismissed by back or outside taps.
 */
class VersionDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: String
) {
    fun show() {
        val must = mustUpdate == "1" || mustUpdate.equals("true", true)
        val builder = MessageDialog.Builder()
        builder.title = "发现新版本 V$versionId"
        builder.content = versionBody
        builder.confirm = "立即更新"
        builder.cancel = "以后再说"
        builder.cancelVisible = !must
        builder.confirmAction = {
            runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))) }
        }
        val dialog = MessageDialog(activity, builder)
        dialog.setCancelable(!must)
        dialog.show()
    }
}
