/*
 * Shows a grid of fifteen bundled wallpaper images and reports the chosen background as a string
 * to onSkinSelectorListener. Tapping the first cell asks for storage read permission and then
 * opens the system document picker for an image, whose URI returns through onActivityResult.
 * Tapping any other cell reports that asset URL at once, unless XCM.getIsShow() and XCM.isTagApp()
 * both hold and the position is not yet in the stored "account" list. In that case a confirm
 * dialog runs XV first, and the wallpaper is reported and its position recorded only when XV's
 * onClose fires. The picker path is gated by the same two flags.
 */
package com.valnoto.memorandum.everyday.ui.input

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dorvonix.base.XCM
import com.dorvonix.gd.listener.XCallBack
import com.dorvonix.gd.video.XV
import com.blankj.utilcode.util.ToastUtils
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.eapp.EMyApplication
import com.valnoto.memorandum.everyday.ui.base.BaseFragment
import com.valnoto.memorandum.everyday.util.EPermissionUtil
import com.valnoto.memorandum.everyday.util.ESharedPreUtils

import com.common.ui.widget.dialog.PermissionDialog
import app.ui.lib.lib.dialog.dialog

import com.tbruyelle.rxpermissions2.RxPermissions

import com.bumptech.glide.Glide

class ENoteFuncSkinFragment : BaseFragment() {
    var onSkinSelectorListener: ((String) -> Unit)? = null
    /**
     * Filled once in init, so adapter position i maps to ic_note_wallpaper_(i+1).png; for example,
     * position 3 shows ic_note_wallpaper_4.png.
     */
    private val wallpaperList = mutableListOf<String>()
    val storagePermissions =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    companion object {

        fun newInstance(
        ): ENoteFuncSkinFragment {

            val args = Bundle()
            // The bundle stays empty and nothing in this class reads the arguments back.
            val fragment = ENoteFuncSkinFragment()
            fragment.arguments = args
            return fragment
        }
    }

    init {
        // The range 1..15 is inclusive, giving exactly fifteen entries at indices 0 to 14.
        for (i in 1..15) {
            wallpaperList.add("file:///android_asset/ic_note_wallpaper_$i.png")
        }
    }

    override fun initData() {
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_note_skin_selector
    }

    /**
     * requestEach emits one result per requested permission, so with the single storage entry the
     * subscriber runs once per call; the returned subscription is not kept, which is what the
     * CheckResult suppression covers.
     */
    @SuppressLint("CheckResult")
    private fun checkRequestPermission() {
        val permissionRequester = RxPermissions(this@ENoteFuncSkinFragment)
        permissionRequester.requestEach(*storagePermissions)
            .subscribe {
                if (it.granted) {
                    // When both flags hold, the picker is reached only through the confirm dialog
                    // and XV; otherwise the else branch opens it directly.
                    if (XCM.getIsShow() && XCM.isTagApp()) {
                        this@ENoteFuncSkinFragment.activity!!.dialog {
                            message = "观看广告后可使用自定义背景"
                            cancelable = true
                            buttonText = "立即体验"
                            onConfirm {
                                val mContext =
                                    this@ENoteFuncSkinFragment.context as Activity
                                XV(
                                    mContext, XCM.findXBeanByPositionId(XCM.decode("lqOVL7SkMR0F2TIXql6Suw==")),
                                    true, object : XCallBack {

                                        // The document intent starts only when XV reports onClose,
                                        // not when the dialog is confirmed.
                                        override fun onClose() {
                                            val intent =
                                                Intent(Intent.ACTION_OPEN_DOCUMENT)
                                            intent.addCategory(Intent.CATEGORY_OPENABLE)
                                            intent.type = "image/*"
                                            this@ENoteFuncSkinFragment.startActivityForResult(
                                                intent, 0
                                            )
                                        }

                                        override fun onPlaying() {
                                            (this@ENoteFuncSkinFragment.activity!!.applicationContext as EMyApplication).toast1()
                                        }
                                    }).request()
                            }
                        }
                    } else {
                        // CATEGORY_OPENABLE limits results to images that can be opened as
                        // streams, and request code 0 is the value onActivityResult matches.
                        val intent =
                            Intent(Intent.ACTION_OPEN_DOCUMENT)
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        intent.type = "image/*"
                        this@ENoteFuncSkinFragment.startActivityForResult(
                            intent, 0
                        )
                    }
                } else {
                    // A denied request only shows a toast; nothing is reported to the listener.
                    ToastUtils.showLong("请在权限设置中打开存储权限")
                }
            }
    }

    var permissionDialog: PermissionDialog? = null
    /**
     * A type of 1 retries the runtime request, while any other value sends the user to the app
     * settings; the dialog is built once and reused, with its sure listener replaced on each call.
     */
    private fun showPermissionDialog(type: Int) {
        if (permissionDialog == null) {
            this@ENoteFuncSkinFragment.permissionDialog =
                PermissionDialog("", this@ENoteFuncSkinFragment.activity!!)
        }

        this@ENoteFuncSkinFragment.permissionDialog!!.setOnSureListener(object :
            PermissionDialog.BaseDialog {
            override fun sure() {
                if (type == 1) {
                    this@ENoteFuncSkinFragment.checkRequestPermission()
                } else {
                    EPermissionUtil.GoToSetting(this@ENoteFuncSkinFragment.activity!!)
                }
            }
        })

        this@ENoteFuncSkinFragment.permissionDialog!!.show()
    }

    override fun initView() {
        val skinAdapter = SkinAdapter(wallpaperList)
        // Position 0 is the custom-image entry, and positions 1 to 14 are bundled wallpapers.
        skinAdapter.setOnItemClickListener { _, _, position ->
            if (position == 0) {
                checkRequestPermission()
            } else {
                if (XCM.getIsShow() && XCM.isTagApp()) {
                    // positions of backgrounds already unlocked by watching an ad
                    val dataList =
                        ESharedPreUtils.getInstance().getDataList("account")
                    // Positions are stored as strings, so tapping position 5 looks for "5" in the
                    // list.
                    if (!dataList.contains(position.toString())) {
                        this@ENoteFuncSkinFragment.activity!!.dialog {
                            message = "观看广告后可以解锁当前背景"
                            cancelable = true
                            buttonText = "立即体验"
                            onConfirm {
                                val mContext =
                                    this@ENoteFuncSkinFragment.context as Activity
                                XV(
                                    mContext, XCM.findXBeanByPositionId(XCM.decode("yAjfg0Gh9PLCTxW7CLS9Fg==")),
                                    true, object : XCallBack {
                                        override fun onClose() {
                                            // The wallpaper is reported and the position saved
                                            // only here, so from then on the same position skips
                                            // the dialog; dataList is the copy read at tap time
                                            // and is written back whole.
                                            onSkinSelectorListener?.invoke(skinAdapter.getItem(position))
                                            dataList.add(position.toString())
                                            ESharedPreUtils.getInstance()
                                                .setDataList("account", dataList)
                                        }

                                        override fun onPlaying() {
                                            (this@ENoteFuncSkinFragment.activity!!.applicationContext as EMyApplication).toast1()
                                        }
                                    }).request()
                            }
                        }
                    } else {
                        onSkinSelectorListener?.invoke(skinAdapter.getItem(position))
                    }
                } else {
                    onSkinSelectorListener?.invoke(skinAdapter.getItem(position))
                }
            }
        }
        // view!! requires initView to run after the layout has been inflated.
        view!!.findViewById<RecyclerView>(R.id.rv_skin).adapter = skinAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Zero matches the request code used by both picker launches.
        if (requestCode == 0) {
            // When the picker returns no Intent, nothing is reported.
            if (data !== null) {
                val uri = data.data
                // Keeps the right to read the picture after a restart, since the note stores only its URI.
                uri?.let { requireContext().contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION) }

                onSkinSelectorListener?.invoke(uri.toString())
            }
        }
    }

    class SkinAdapter(data: MutableList<String>) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_skin_selector, data) {
        override fun convert(holder: BaseViewHolder, item: String) {
            val ivContent = holder.getView<ImageView>(R.id.iv_content)
            val ivVip = holder.getView<ImageView>(R.id.iv_vip)

            Glide.with(ivContent)
                .load(getItem(holder.adapterPosition))
                .into(ivContent)

            // Only the first cell, the one click handling sends to the picker, hides the badge;
            // every other cell shows it.
            if (holder.adapterPosition == 0) {
                ivVip.visibility = View.INVISIBLE
            } else {
                ivVip.visibility = View.VISIBLE
            }
        }
    }
}
