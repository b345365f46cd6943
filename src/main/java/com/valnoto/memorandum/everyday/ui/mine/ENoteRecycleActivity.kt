/*
 * Shows the recycle bin of deleted notes and lets the user restore or permanently delete each one.
 * initView builds the adapter and routes row clicks, initData asks the view model for the recycled
 * notes, and startObserve binds the results. Restore and delete calls go only to NoteViewModel,
 * and the adapter drops a row only when changedNote emits that note.
 */
package com.valnoto.memorandum.everyday.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.app.ui.base.adapter.PrivacyAdapter
import app.ui.core.widget.dialog.DialogHelper
import com.dorvonix.base.XCM
import com.dorvonix.gd.listener.XCallBack
import com.dorvonix.gd.video.XV
import com.blankj.utilcode.util.ToastUtils
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.eapp.EMyApplication
import com.valnoto.memorandum.everyday.ebean.NoteDetailsBean
import com.valnoto.memorandum.everyday.ui.base.BaseVMActivity
import com.valnoto.memorandum.everyday.util.EStatusBarUtil
import com.valnoto.memorandum.everyday.vm.NoteViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ENoteRecycleActivity : BaseVMActivity<NoteViewModel>() {
    /**
     * Assigned in initView; the click handlers and the observers all read it, so initView must run
     * before any of them fires or the lateinit access throws.
     */
    private lateinit var recycleAdapter: PrivacyAdapter

    override fun initData() {
        // Results reach the adapter through the noteList observer registered in startObserve.
        getMViewModel().queryRecycleNoteList()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    fun deleteClick(bean: NoteDetailsBean) {
        DialogHelper.show(this) {
            message = "便签将会永久删除"
            setPositiveButton {
                // Nothing is deleted unless the dialog's positive button is pressed. The row is
                // removed later, by the changedNote observer.
                getMViewModel().deleteNote(bean)
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_note_recycle
    }

    override fun initView(savedInstanceState: Bundle?) {
        val rlTitle = findViewById<RelativeLayout>(R.id.rl_title)
        EStatusBarUtil.setPaddingSmart(this, rlTitle)
        recycleAdapter = PrivacyAdapter()
        recycleAdapter.setRecycleMode(true)
        // Only these registered child views trigger the child-click listener below.
        recycleAdapter.addChildClickViewIds(
            R.id.tv_recover,
            R.id.tv_delete,
            R.id.tv_content,
            R.id.ll_content
        )
        // Every branch resets selectedPosition to -1, so any tap on a row clears the selection.
        recycleAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_delete -> {
                    deleteClick((recycleAdapter.getItem(position) as NoteDetailsBean))
                    // Reset right after the dialog is shown, so the selection clears whether or
                    // not the user confirms.
                    recycleAdapter.selectedPosition = -1
                }

                R.id.tv_recover -> {
                    recycleAdapter.selectedPosition = -1
                    // When both XCM checks pass, revertNote runs only after XV reports onClose.
                    // Otherwise it runs at once.
                    if (XCM.getIsShow()&&XCM.isTagApp()){
                        // The item is looked up by position inside onClose, when that callback
                        // runs, not at the moment of the tap.
                        val xBean =
                            XCM.findXBeanByPositionId(XCM.decode("lqOVL7SkMR0F2TIXql6Suw=="));
                        XV(
                            this, xBean, true,
                            object : XCallBack {
                                override fun onClose() {
                                    getMViewModel().revertNote((recycleAdapter.getItem(position) as NoteDetailsBean))
                                }

                                override fun onPlaying() {
                                    (applicationContext as EMyApplication).toast1()
                                }
                            }
                        ).request()
                    }else{
                        getMViewModel().revertNote((recycleAdapter.getItem(position) as NoteDetailsBean))
                    }

                }

                R.id.ll_content -> {
                    // Tapping the body only shows this toast; recycled notes are never opened from
                    // this screen.
                    ToastUtils.showLong("回收站中无法显示具体内容，需长按从回收站还原")
                    recycleAdapter.selectedPosition = -1
                }

                R.id.tv_content -> {
                    recycleAdapter.selectedPosition = -1
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_note).adapter = recycleAdapter
        // The empty layout shows whenever setList receives an empty list.
        recycleAdapter.setEmptyView(R.layout.view_empty)
    }

    override fun startObserve() {
        getMViewModel().noteList.observe(this, Observer {
            // Replaces the whole adapter list each time noteList emits.
            recycleAdapter.setList(it)
        })
        // A single note is removed by matching the emitted bean, without reloading the whole list.
        getMViewModel().changedNote.observe(this, Observer { noteDetails ->
            recycleAdapter.remove(noteDetails)
        })
    }

    /**
     * Resolves NoteViewModel through Koin with no qualifier and no parameters.
     */
    override fun initVM(): NoteViewModel = getViewModel(NoteViewModel::class, null, null)
}
