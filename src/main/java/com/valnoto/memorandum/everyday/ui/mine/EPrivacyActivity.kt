/*
 * Shows the user's locked notes in a vertical list and lets them lock, unlock, edit or delete each
 * one from per-row controls. initView creates the adapter, attaches an empty-state view and asks
 * the ViewModel for the locked notes. initData wires the back button and routes row child clicks
 * to ViewModel calls or to the editor. startObserve puts list emissions into the adapter, and the
 * lock, change and unlock events each run queryAllLock again, so every change ends in a reload.
 * onResume also reloads, so the list is refreshed whenever the screen returns to the foreground.
 */
package com.valnoto.memorandum.everyday.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ebean.NoteDetailsBean
import com.valnoto.memorandum.everyday.ui.base.BaseVMActivity
import com.valnoto.memorandum.everyday.ui.input.ENewNoteActivity
import com.valnoto.memorandum.everyday.util.EStatusBarUtil
import com.valnoto.memorandum.everyday.vm.NoteViewModel
import org.jetbrains.anko.internals.AnkoInternals
import org.koin.androidx.viewmodel.ext.android.getViewModel
import app.ui.core.widget.dialog.DialogHelper
import com.app.ui.base.adapter.PrivacyAdapter

class EPrivacyActivity : BaseVMActivity<NoteViewModel>() {

    /**
     * Created in initView and read with !! everywhere else, so every other method relies on
     * initView having run first.
     */
    var privacyAapter: PrivacyAdapter? = null


    /**
     * Only the positive button acts. The note is unlocked and then deleted in the same tap, and
     * the events these calls emit trigger reloads in startObserve.
     */
    private fun deleteNoteClick(bean: NoteDetailsBean) {
        DialogHelper.show(this@EPrivacyActivity) {
            setTitle("确认删除")
            setMessage("是否删除，删除后可在回收站找回")
            setPositiveButton("删除")
            setOnPositiveClick {
                mViewModel.unlockNote(bean)//解锁
                mViewModel.deleteNote(bean)
            }
        }
    }


    /**
     * Unlocks the note and redraws the current rows at once, before the reload started by
     * unlockChanged replaces the list.
     */
    private fun lockNoteClick(bean: NoteDetailsBean) {
        mViewModel.unlockNote(bean)
        privacyAapter!!.notifyDataSetChanged()
        ToastUtils.showLong("解锁成功，首页下拉刷新查看")
    }


    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Registers which views inside a row send clicks to the listener below. Ids not registered
        // here or in initView never reach it.
        privacyAapter!!.addChildClickViewIds(
            R.id.iv_more,
            R.id.ll_unlock,
            R.id.ll_copy,
            R.id.ll_edit,
            R.id.ll_delete
        )
        // i is the adapter position. The bean is read once and shared by all branches.
        privacyAapter!!.setOnItemChildClickListener { _, view, i ->
            val bean = privacyAapter!!.getItem(i) as NoteDetailsBean
            when (view.id) {
                R.id.iv_more -> {
                    // Locks the tapped note. The lockedNote emission then reloads the list.
                    mViewModel.lockNote(privacyAapter!!.getItem(i) as NoteDetailsBean)
                }

                R.id.ll_edit -> { //编辑
                    // Every branch except iv_more passes -1 as the adapter's open position.
                    privacyAapter!!.setOpenPosition(-1)
                    // Passes the note under the "EXTRA_NOTE" key. onResume reloads the list when
                    // the user comes back.
                    AnkoInternals.internalStartActivity(
                        this@EPrivacyActivity, ENewNoteActivity::class.java,
                        arrayOf("EXTRA_NOTE" to bean)
                    )
                }

                R.id.ll_unlock -> {
                    lockNoteClick(bean)
                    privacyAapter!!.setOpenPosition(-1)
                }

                R.id.ll_copy -> { //复制
                    privacyAapter!!.setOpenPosition(-1)
                }

                R.id.ll_delete -> {
                    deleteNoteClick(bean)
                    privacyAapter!!.setOpenPosition(-1)
                }
            }
        }

    }


    /**
     * Sets the status-bar padding on the title bar, then builds a vertical list whose empty view
     * is shown while there are no items. It then requests the locked notes.
     */
    override fun initView(savedInstanceState: Bundle?) {
        EStatusBarUtil.setPaddingSmart(this@EPrivacyActivity, findViewById<RelativeLayout>(R.id.rl_title))
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_privacy).layoutManager = linearLayoutManager
        privacyAapter = PrivacyAdapter()
        findViewById<RecyclerView>(R.id.rv_privacy).adapter = privacyAapter
        val emptyView =
            LayoutInflater.from(this@EPrivacyActivity).inflate(R.layout.view_empty_privacy, null)
        privacyAapter!!.setEmptyView(emptyView)
        privacyAapter!!.isUseEmpty = true
        privacyAapter!!.addChildClickViewIds(R.id.iv_more, R.id.ll_item_privacy)
        mViewModel.queryAllLock()
    }

    override fun onResume() {
        super.onResume()
        //每次打开页面刷新所有，不论进来还是出去，
        mViewModel.queryAllLock()
    }

    override fun startObserve() {
        // noteList and lockNotes both replace the adapter data, so whichever emits last is
        // shown.
        mViewModel.noteList.observe(this@EPrivacyActivity) { list ->
            privacyAapter!!.setList(list)
        }
        // The payloads of lockedNote, changedNote and unlockChanged are ignored. Each one only
        // runs queryAllLock again.
        mViewModel.lockedNote.observe(this@EPrivacyActivity) {
            mViewModel.queryAllLock()   // ← 重新拉列表
        }
        mViewModel.lockNotes.observe(this@EPrivacyActivity) { list ->
            privacyAapter!!.setList(list)
        }
        // 删除回来刷新列表
        mViewModel.changedNote.observe(this) {
            mViewModel.queryAllLock()
        }
        // 解锁
        mViewModel.unlockChanged.observe(this@EPrivacyActivity) {
            mViewModel.queryAllLock()
        }

    }

    /**
     * Resolves NoteViewModel through Koin with no qualifier and no parameters.
     */
    override fun initVM(): NoteViewModel = getViewModel(NoteViewModel::class, null, null)
    override fun setLayoutId(): Int {
        return R.layout.activity_privacy
    }
}
