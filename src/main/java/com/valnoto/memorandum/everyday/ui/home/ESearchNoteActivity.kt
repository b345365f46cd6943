/*
 * Searches saved notes by keyword and lets the user act on each match from the result list. A
 * search starts from the top-right label, the keyboard search action or a history tag. The first
 * two go through toSearch, which records the keyword in the comma-separated "search_history" value
 * in EMmkvUtil, reloads the tag list and asks NoteViewModel for matches. Matches arrive through
 * the searchNotes observer and replace the list. Row buttons call view-model actions, and their
 * observers either remove or redraw one row or rerun the current search, using searchName or the
 * edit box text as the query.
 */
package com.valnoto.memorandum.everyday.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.JustifyContent
import com.dorvonix.base.XCM
import com.dorvonix.gd.flow.XN
import com.blankj.utilcode.util.ToastUtils
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ebean.NoteDetailsBean
import com.valnoto.memorandum.everyday.ui.base.BaseVMActivity
import com.valnoto.memorandum.everyday.ui.home.setting.EPasswordActivity
import com.valnoto.memorandum.everyday.ui.input.ENewNoteActivity
import com.valnoto.memorandum.everyday.util.EMmkvUtil
import com.valnoto.memorandum.everyday.util.ERxUtils
import com.valnoto.memorandum.everyday.util.ESharedPreUtils
import com.valnoto.memorandum.everyday.util.EStatusBarUtil
import com.valnoto.memorandum.everyday.view.EFlowBoxLayoutMaxLines
import com.valnoto.memorandum.everyday.vm.NoteViewModel

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_search_note.*

import org.koin.androidx.viewmodel.ext.android.getViewModel
import app.ui.base.core.adapter.MessageDialog
import app.ui.base.core.adapter.Sink
import app.ui.core.widget.dialog.DialogHelper
import app.ui.base.core.keyboard.hideKeyboard

/**
 * 笔记搜索
 *
 */
class ESearchNoteActivity : BaseVMActivity<NoteViewModel>() {

    /**
     * Created in initView; every later use dereferences it with !!.
     */
    var noteAdapter : Sink? = null
    var historyTagAdapter: MessageDialog? = null
    var historyLayoutManager: EFlowBoxLayoutMaxLines? = null

    /**
     * Stored keywords, newest first; stays null until getSearchHistory finds a non-empty stored
     * value, and toSearch only adds to the store while this holds at least one entry.
     */
    var keyWordHistoryList: MutableList<String>? = null

    override fun initVM(): NoteViewModel? {
        return getViewModel(NoteViewModel::class, null, null)
    }

    /**
     * Set by toSearch and by history tag clicks; the lockedNote observer reads it with !!, so it
     * needs one of those to have run first.
     */
    var searchName:String? = null
    var noteDetails: MutableList<NoteDetailsBean> = ArrayList()

    override fun setLayoutId(): Int = R.layout.activity_search_note

    override fun startObserve() {
        // Each emission replaces the whole result list rather than merging with the rows already
        // shown.
        mViewModel.searchNotes.observe(this, Observer {
            noteDetails = it as MutableList<NoteDetailsBean>
            noteAdapter!!.setNewInstance(it as MutableList<NoteDetailsBean>)
            noteAdapter!!.notifyDataSetChanged()
        })
        // Reruns the last search instead of editing the row in place.
        mViewModel.lockedNote.observe(this, Observer {
            mViewModel.querySearchKeyNoteList(searchName!!)
        })
        // Drops the emitted note from the shown rows without a new query.
        mViewModel.changedNote.observe(this, Observer {
            noteAdapter!!.remove(it)
        })

        // Redraws the row only if the note is still in the adapter (NO_POSITION means absent),
        // then searches again with the current box text.
        mViewModel.noteStatus.observe(this, Observer {
            noteAdapter!!.getItemPosition(it).takeIf {
                it != RecyclerView.NO_POSITION
            }?.let { position ->
                noteAdapter!!.notifyItemChanged(position)
            }
            toSearch(et_search.text.toString().trim())
        })
    }


    override fun initView(savedInstanceState: Bundle?) {
        EStatusBarUtil.setPaddingSmart(this,layout_search)

        // Lays history tags out left to right, wrapping onto new rows, with setMaxLine capping
        // them at 5 lines.
        historyLayoutManager = EFlowBoxLayoutMaxLines(this)
        historyLayoutManager!!.setFlexWrap(FlexWrap.WRAP)
        historyLayoutManager!!.setFlexDirection(FlexDirection.ROW)
        historyLayoutManager!!.alignItems = AlignItems.STRETCH
        historyLayoutManager!!.justifyContent = JustifyContent.FLEX_START
        historyLayoutManager!!.setMaxLine(5)
        ry_history.layoutManager = historyLayoutManager
        historyTagAdapter = MessageDialog()
        ry_history.adapter = historyTagAdapter

        val layoutManager = LinearLayoutManager(this@ESearchNoteActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        ry_note.layoutManager = layoutManager
         noteAdapter = Sink()

         // Only these child ids reach the child click listener below; taps on other row views do
         // not.
         noteAdapter!!.addChildClickViewIds(R.id.tv_note_type,R.id.btn_delete,R.id.btn_save,R.id.btn_lock,R.id.frame_menu,R.id.iv_done)
        ry_note.adapter = noteAdapter


        et_search.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?,
                                                       start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int,
                                                   before: Int, count: Int) {

                // The label text doubles as state: the tv_cancel handler compares it with "取消" to
                // choose between closing and searching.
                if (s.toString().trim().length>0){
                    tv_cancel.text = "搜索"
                }else{
                    tv_cancel.text = "取消"
                    // Emptying the box clears the results at once, without a query.
                    noteAdapter!!.setNewInstance(ArrayList())
                    noteAdapter!!.notifyDataSetChanged()
                }
            }

        })
        noteAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            var item = noteAdapter!!.getItem(position)

            when(view.id){
                R.id.tv_note_type->{//编辑

                    noteAdapter!!.setOpenPosition(-1);

                    val intent = Intent(this@ESearchNoteActivity, ENewNoteActivity::class.java)
                    intent.putExtra("EXTRA_NOTE",item)
                    // Request code 100 is what onActivityResult checks before refreshing the
                    // search.
                    startActivityForResult(intent,100)
                }

                R.id.btn_delete->{//删除
                    deleteNoteClick(item)
                }
                R.id.btn_save->{//存储
                    noteAdapter!!.setOpenPosition(-1);
                }
                R.id.btn_lock ->{//隐私
                    // Notes with categoryId 3 only get a toast and are never locked; the open
                    // position is reset either way.
                    if (item.categoryId!=3L){
                        lockNoteClick(item)
                    }else{
                        ToastUtils.showLong("待办备忘录无法设置隐私")
                    }

                    noteAdapter!!.setOpenPosition(-1);
                }
                R.id.frame_menu->{//收藏
                    starNoteClick(item)
                }

                R.id.iv_done->{//完成
                    doneNoteClick(item)
                }
            }
        }

        //点击搜索记录跳转
        historyTagAdapter!!.setOnItemClickListener { adapter, view, position ->
            if (keyWordHistoryList!=null){
                // The tag adapter was given this same list in getSearchHistory, so the clicked
                // position indexes the matching keyword. This path queries directly and leaves the
                // stored history unchanged.
                if (keyWordHistoryList!!.size>0){
                    searchName = keyWordHistoryList!![position]
                    mViewModel.querySearchKeyNoteList(keyWordHistoryList!![position])
                    et_search.setText(keyWordHistoryList!![position])
                    // Puts the caret after the inserted keyword.
                    et_search.setSelection(et_search.text.toString().length)

                }
            }
        }

        et_search.requestFocus()


        if (XCM.isShow && XCM.isTagApp()) {
            XN(
                this,
                fl_container, XCM.findXBeanByPositionId(XCM.decode("HnMlXKQu2v8X4zXXkWa17w==")),
                false
            ).request()
        }

    }



    override fun initData() {
        // Loads the stored history before any search, so keyWordHistoryList is set if a value
        // exists.
        getSearchHistory()

        ERxUtils.doubleClick(tv_cancel, object : ERxUtils.OnEvent {
            override fun onEventClick() {

                // With text "abc" typed, the label reads "搜索" and a tap searches "abc"; with an
                // empty box it reads "取消" and closes the screen.
                if (tv_cancel.text.toString()=="取消"){
                    finish()
                }else{
                    toSearch(et_search.text.toString().trim())
                }

            }
        })

        ERxUtils.doubleClick(iv_delete_history, object : ERxUtils.OnEvent {
            override fun onEventClick() {
                et_search.setText("")
                // Storing an empty string sends the next toSearch into the empty-history branch,
                // which saves only the new keyword.
                EMmkvUtil.set("search_history","" )
                ly_history.visibility = View.GONE
            }
        })

        et_search.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                // As with the button, an empty box searches nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && et_search.text.toString().trim().isNotEmpty()) {

                    toSearch(et_search.text.toString().trim())

                }
                // Returns true for every action, so the default editor handling never runs.
                return true
            }
        })


    }
    private fun getSearchHistory() {

        if (!TextUtils.isEmpty(EMmkvUtil.getString("search_history"))) {
            val history:String = EMmkvUtil.getString("search_history")
            // The trimmed value "c,b,a" becomes [c, b, a]; only the whole string is trimmed, not
            // each entry.
            keyWordHistoryList = history.trim().split(",") as MutableList<String>
            if (keyWordHistoryList!=null&&keyWordHistoryList!!.size>0){
                historyTagAdapter!!.setNewInstance(keyWordHistoryList)
                ly_history.visibility = View.VISIBLE
            }else{
                ly_history.visibility = View.GONE
            }

        } else {
            ly_history.visibility = View.GONE
        }

    }

    /**
     * Reached from the label, the keyboard action, edit results and noteStatus updates; the last
     * two pass whatever the box holds.
     */
    fun toSearch(keyWord:String) {

        //如果历史记录为空
        if (EMmkvUtil.getString("search_history").isNullOrEmpty()) {
            // First keyword ever: stored alone, with no separator.
            EMmkvUtil.set("search_history",keyWord)
        } else {
            //如果历史记录集合不为空，并且没有相同的，则添加进去并保存
            if (keyWordHistoryList!=null){
                if (keyWordHistoryList!!.size>0){
                    if (!keyWordHistoryList!!.contains(keyWord))
                        // Prepends new keywords: stored "b,a" plus "c" becomes "c,b,a", while "a"
                        // is already in the list and is not stored again.
                        EMmkvUtil.set("search_history",keyWord + "," + EMmkvUtil.getString("search_history"))
                }
            }

        }
        // Re-parses the store so the tag list shows the newly added keyword.
        getSearchHistory()

        hideKeyboard(this@ESearchNoteActivity, et_search)

        // Remember the query so that the lockedNote observer can rerun the same search.
        searchName = keyWord
        // Matches come back asynchronously through the searchNotes observer.
        mViewModel.querySearchKeyNoteList(keyWord)
    }

    private fun deleteNoteClick(note: NoteDetailsBean){
        DialogHelper.show(this) {
            setTitle("确认删除")
            setMessage("是否删除，删除后可在回收站找回")
            setPositiveText("删除")
            setOnPositiveClick {
                // Runs only on confirmation; the dialog text says deleted notes can be found in
                // the recycle bin.
                mViewModel.deleteNote(note)
            }
        }
    }

    private fun starNoteClick(note: NoteDetailsBean){
        mViewModel.starNote(note)
    }

    private fun doneNoteClick(note: NoteDetailsBean){
        mViewModel.doneNote(note)
    }

    private fun lockNoteClick(note: NoteDetailsBean){
            // A non-empty "pass" value in ESharedPreUtils counts as a password being set.
            if (!TextUtils.isEmpty( ESharedPreUtils.getInstance().getParam("pass", "").toString()) ){

                mViewModel.lockNote(note)
                       // Redraws every row right away; the lockedNote observer later reruns the
                       // search.
                       noteAdapter!!.notifyDataSetChanged()
            }else{


                DialogHelper.show(this) {
                    setMessage("请先设置您的隐私箱密码，设置成功后浏览上锁备忘录需密码访问")
                    setPositiveText("前往设置")
                    setNegativeText("确认退出")
                    setOnPositiveClick {
                        // Only opens the password screen; the note is not locked afterwards unless
                        // the user taps lock again.
                        startActivity(Intent(this@ESearchNoteActivity, EPasswordActivity::class.java))
                    }
                }

            }



    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refreshes for any result code, so edits made in ENewNoteActivity show in the current
        // results.
        if (requestCode==100){
            toSearch(et_search.text.toString().trim())


        }
    }



}
