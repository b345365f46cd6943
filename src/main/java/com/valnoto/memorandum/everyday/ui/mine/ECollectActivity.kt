/*
 * Shows the view model's notes in a vertical list and routes taps on row child views to edit,
 * lock, delete or collect actions. loadNotes fills noteList, whose observer replaces the adapter's
 * rows. Each change event (changed, locked, unlocked) calls loadNotes again, so the list is
 * rebuilt. The adapter is created in initView, so initData and the observers depend on initView
 * having run first.
 */
package com.valnoto.memorandum.everyday.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.ui.base.adapter.PrivacyAdapter
import app.ui.core.widget.dialog.DialogHelper
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ebean.NoteDetailsBean
import com.valnoto.memorandum.everyday.ui.base.BaseVMActivity
import com.valnoto.memorandum.everyday.ui.home.setting.EPasswordActivity
import com.valnoto.memorandum.everyday.ui.input.ENewNoteActivity
import com.valnoto.memorandum.everyday.util.ESharedPreUtils
import com.valnoto.memorandum.everyday.util.EStatusBarUtil
import com.valnoto.memorandum.everyday.vm.NoteViewModel
import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ECollectActivity : BaseVMActivity<NoteViewModel>(){
    /**
     * Nullable, but set once in initView. Every later use dereferences it with !!, so it must not
     * be touched before initView.
     */
    var collectAapter : PrivacyAdapter? = null

    override fun setLayoutId(): Int = R.layout.e_activity_collect

    override fun initView(savedInstanceState: Bundle?) {
        EStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rv_collect).layoutManager = manager
        collectAapter = PrivacyAdapter()
        findViewById<RecyclerView>(R.id.rv_collect).adapter = collectAapter
        // The adapter shows this view in place of rows when setList receives an empty list.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.e_layout_scollect_empty, null)
        collectAapter!!.setEmptyView(emptyView)
        collectAapter!!.addChildClickViewIds(R.id.iv_collect,R.id.iv_delete)
        // Nothing is returned here; the rows arrive through the noteList observer.
        mViewModel.loadNotes()
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        collectAapter!!.addChildClickViewIds(R.id.tv_edit,R.id.iv_delete,R.id.iv_collect,R.id.tv_privacy, R.id.tv_lock,R.id.tv_delete)
        // position indexes the adapter's current list, so bean is the row whose child view was
        // tapped.
        collectAapter!!.setOnItemChildClickListener { adapter, view, position ->
            val bean = collectAapter!!.getItem(position)
            when(view.id){
                R.id.tv_edit->{
                    // closeItem(-1) is called in the edit, lock, privacy and delete branches, but
                    // not after collect.
                    collectAapter!!.closeItem(-1)
                    startActivity<ENewNoteActivity>("EXTRA_NOTE" to bean)
                }
                R.id.tv_lock -> {
                    //锁定
                    lockNoteClick(bean as NoteDetailsBean)
                    collectAapter!!.closeItem(-1)
                }
                R.id.tv_privacy -> {
                    //私密
                    collectAapter!!.closeItem(-1)
                }
                R.id.tv_delete -> {
                    //删除
                    deleteNoteClick(bean as NoteDetailsBean)
                    collectAapter!!.closeItem(-1)
                }
                R.id.iv_collect -> {
                    //收藏
                    mViewModel.collectNote(collectAapter!!.getItem(position) as NoteDetailsBean)
                }
            }
        }
    }

    private fun deleteNoteClick(bean: NoteDetailsBean) {
        // The note is deleted only when the positive button is tapped. The reload then comes from
        // the changedNote observer.
        DialogHelper.show(this@ECollectActivity) {
            setTitle("确认删除")
            setMessage("是否删除，删除后可在回收站找回")
            setPositiveButton("删除")
            setPositiveClick {
                mViewModel.deleteNote(bean)
            }
        }

    }
    private fun lockNoteClick(bean: NoteDetailsBean) {
        // A missing saved password falls back to the empty default, so it counts as not set.
        val password = ESharedPreUtils.getInstance().getParam("pass", "").toString()
        if (!TextUtils.isEmpty(password)) {
            mViewModel.lockNote(bean)
            // The rows are redrawn at once; the list is reloaded again when lockedNote fires.
            collectAapter!!.notifyDataSetChanged()
        }else{
            // In this branch the note stays unlocked; after setting a password, the user must tap
            // lock again.
            DialogHelper.show(this@ECollectActivity) {
                setMessage("请先设置您的隐私箱密码，设置成功后浏览上锁备忘录需密码访问")
                setPositiveButton("前往设置")
                setNegativeButton("确认退出")

                setPositiveClick {
                    startActivity(Intent(this@ECollectActivity, EPasswordActivity::class.java))
                }
            }
        }
    }

    override fun initVM(): NoteViewModel {
        return getViewModel()
    }

    override fun startObserve() {
        // setList replaces the whole adapter list each time, rather than patching single rows.
        mViewModel.noteList.observe(this) { list ->
            collectAapter!!.setList(list)
        }
        // All three event observers call loadNotes, and its noteList emission refreshes the rows.
        mViewModel.changedNote.observe(this) {
            // Refresh the list after delete
            mViewModel.loadNotes()
        }
        mViewModel.lockedNote.observe(this) {
            // Refresh the list after lock
            mViewModel.loadNotes()
        }
        mViewModel.unlockChanged.observe(this) {
            // Refresh the list after unlock
            mViewModel.loadNotes()
        }
    }
}
