/*
 * Shows the notes of one category, read from the fragment arguments, in a RecyclerView with row
 * actions, pull-to-refresh and an empty view. Every load goes through refreshData, which asks
 * NoteViewModel either for the backlog list filtered by isDone or for all notes of the category.
 * The results come back through LiveData observed in startObserve, which fills the adapter and
 * ends the refresh. Row actions call the view model, and its status and lock LiveData trigger a
 * fresh load. Page colours follow isNight, which is read from SPUtils, reapplied in onResume and
 * changed by sticky WallMsg events from EventBus.
 */
package com.valnoto.memorandum.everyday.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.app.ui.base.adapter.PrivacyAdapter
import com.app.ui.base.dialog.showMessageDialog
import com.dorvonix.base.wall.bean.WallMsg
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ebean.NoteCategoryBean
import com.valnoto.memorandum.everyday.ebean.NoteDetailsBean
import com.valnoto.memorandum.everyday.ui.base.BaseVMFragment
import com.valnoto.memorandum.everyday.ui.home.setting.EPasswordActivity
import com.valnoto.memorandum.everyday.ui.input.ENewNoteActivity
import com.valnoto.memorandum.everyday.util.ESharedPreUtils
import com.valnoto.memorandum.everyday.vm.NoteViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ENoteListFragment : BaseVMFragment<NoteViewModel>() {

    /**
     * One adapter per fragment, created on first use and shared by the click handlers, the theme
     * code and every LiveData observer.
     */
    private val noteAdapter: PrivacyAdapter by lazy {
        PrivacyAdapter()
    }
    /**
     * Which half of the backlog switch is selected: false lists unfinished items, true lists
     * finished ones. It is passed to queryBackLogNoteList and picks the switch backgrounds.
     */
    private var isDone = false
    /**
     * Mirrors the "isNight" preference. initView sets it and theme events change it, and the
     * switch click handlers use it to pick the drawable for the unselected half.
     */
    private var isNight = false

    /**
     * Background layout inside the empty view. It stays null until initView inflates that view,
     * and onEvent and onResume dereference it with !!, so they throw if they run before initView.
     */
    var rl: RelativeLayout? = null

    /**
     * Confirms before deleting. Only the positive button reaches the view model, and when the
     * fragment has no activity no dialog is shown and nothing happens.
     */
    private fun deleteNoteClick(bean: NoteDetailsBean) {
        activity?.let {
            showMessageDialog(it) {
                title("确认删除")
                message("是否删除，删除后可在回收站找回")
                positiveText("删除")
                onPositive {
                    mViewModel.deleteNote(bean)
                }
            }
        }
    }

    /**
     * The toast appears only when the note is not yet done before the toggle, so undoing a
     * finished note is silent. doneNote does the toggle, and the noteStatus observer then reloads
     * the list.
     */
    private fun doneNoteClick(bean: NoteDetailsBean) {
        if (bean.isDone == false) {
            ToastUtils.showLong("恭喜你完成了一项待办!")
        }

        mViewModel.doneNote(bean)
        noteAdapter.openPosition = -1
    }

    /**
     * Locking needs a saved "pass" preference. When it is empty or missing, a dialog offers to
     * open EPasswordActivity instead. notifyDataSetChanged redraws the rows at once, and the
     * lockedNote observer reloads them later.
     */
    private fun lockNoteClick(bean: NoteDetailsBean) {
        val pass = ESharedPreUtils.getInstance().getParam(
            "pass",
            ""
        ).toString()
        if (!TextUtils.isEmpty(pass)) {
            mViewModel.lockNote(bean)
            noteAdapter.notifyDataSetChanged()
        } else {
            // The !! throws if the fragment is detached when the row is tapped.
            activity!!.let {
                showMessageDialog(it) {
                    message("请先设置您的隐私箱密码，设置成功后浏览上锁备忘录需密码访问")
                    positiveText("前往设置")
                    negativeText("确认退出")
                    onPositive {
                        startActivity(Intent(it, EPasswordActivity::class.java))
                    }
                }
            }
        }
    }

    /**
     * Picks the query by category name. The fixed backlog name loads backlog notes for isDone and
     * the category id, shows the switch and returns early. Any other name, or a null category,
     * calls loadAllNotes(category) and hides the switch. Because it calls requireView, it is only
     * valid while the view exists.
     */
    private fun refreshData() {
        category?.let {
            if (it.name == "待办") {
                //待办
                mViewModel.queryBackLogNoteList(isDone, it.id)
                requireView().findViewById<LinearLayout>(R.id.ll_backlog).visibility = View.VISIBLE
                return
            }
        }
        mViewModel.loadAllNotes(category)
        requireView().findViewById<LinearLayout>(R.id.ll_backlog).visibility = View.GONE
    }

    private fun starNoteClick(bean: NoteDetailsBean) {
        mViewModel.starNote(bean)
    }

    /**
     * Read from the arguments on every access, so a bundle replaced by setCategory affects the
     * next load.
     */
    private val category: NoteCategoryBean?
        get() = arguments?.getParcelable(ARG_CATEGORY)

    /**
     * Wires the backlog switch and pull-to-refresh, and starts a load.
     */
    override fun initData() {
        refreshData()
        //切换按钮
        requireView().findViewById<TextView>(R.id.tv_no_finish).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_no_finish)
                .setBackgroundResource(R.drawable.switch_left_shape)
            if (isNight) {
                requireView().findViewById<TextView>(R.id.tv_finish)
                    .setBackgroundResource(R.drawable.switch_right_shape_h)
            } else {
                requireView().findViewById<TextView>(R.id.tv_finish)
                    .setBackgroundResource(R.drawable.switch_right_shape_hr)
            }
            requireView().findViewById<TextView>(R.id.tv_no_finish)
                .setTextColor(resources.getColor(R.color.text_color_bai))
            requireView().findViewById<TextView>(R.id.tv_finish)
                .setTextColor(resources.getColor(R.color.theme_color))
            isDone = false
            refreshData()
        }
        // Mirror of the handler above: it selects the finished half, sets isDone to true and
        // reloads.
        requireView().findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            if (isNight) {
                requireView().findViewById<TextView>(R.id.tv_no_finish)
                    .setBackgroundResource(R.drawable.switch_left_shape_hh)
            } else {
                requireView().findViewById<TextView>(R.id.tv_no_finish)
                    .setBackgroundResource(R.drawable.switch_left_shape_hlr)
            }
            requireView().findViewById<TextView>(R.id.tv_finish)
                .setBackgroundResource(R.drawable.switch_right_shape)
            requireView().findViewById<TextView>(R.id.tv_no_finish)
                .setTextColor(resources.getColor(R.color.theme_color))
            requireView().findViewById<TextView>(R.id.tv_finish)
                .setTextColor(
                    resources.getColor(
                        R.color.theme_color_bainew
                    )
                )
            isDone = true
            refreshData()
        }
        //下拉刷新数据
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setDragRate(1f)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            refreshData()
        }
    }

    override fun initView() {
        // Read before EventBus registration, so a sticky event received afterwards can override
        // it.
        isNight = SPUtils.getInstance().getBoolean("isNight", false)

        //点击item
        noteAdapter.addChildClickViewIds(
            R.id.iv_edit,
            R.id.iv_more,
            R.id.tv_finish,
            R.id.tv_delete,
            R.id.iv_lock,
            R.id.iv_star
        )
        // Only the child ids registered above reach this listener. The position is mapped back to
        // its note through the adapter.
        noteAdapter.setOnItemChildClickListener { _, view, position ->
            val bean = noteAdapter.getItem(position)
            when (view.id) {
                R.id.iv_edit -> {
                    noteAdapter.openPosition = -1
                    // Opens the editor with the note and the current category as extras.
                    startActivity<ENewNoteActivity>(
                        Pair("EXTRA_NOTE", bean),
                        Pair("EXTRA_CATEGORY", category)
                    )
                }

                R.id.iv_more -> {

                    MobclickAgent.onEvent(activity!!, "lock")
                    // Notes with categoryId 3 get a toast instead of a lock. This check is by id,
                    // while refreshData picks the backlog page by name.
                    if (bean.categoryId != 3L) {
                        lockNoteClick(bean)
                    } else {
                        ToastUtils.showLong("待办备忘录无法设置隐私")
                    }
                    noteAdapter.openPosition = -1
                }

                // Only logs an analytics event and resets openPosition.
                R.id.tv_finish -> {
                    MobclickAgent.onEvent(activity!!, "cancel")
                    noteAdapter.openPosition = -1
                }
                // Tapping this view logs the "delete" event and opens the delete confirmation.
                R.id.iv_lock -> {
                    MobclickAgent.onEvent(activity!!, "delete")
                    deleteNoteClick(bean)
                    noteAdapter.openPosition = -1
                }
                R.id.iv_star -> {
                    starNoteClick(bean)

                }

                // Tapping this view toggles the note's done state through doneNoteClick.
                R.id.tv_delete -> {
                    doneNoteClick(bean)
                }

            }
        }

        //列表为空
        val emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_note, null)
        // Kept in a field so the theme code can recolour the empty view later.
        rl = emptyView.findViewById(R.id.rl_layout_e)
        noteAdapter.setEmptyView(emptyView)
        // The adapter is attached only after its empty view is set.
        requireView().findViewById<RecyclerView>(R.id.rv_note).adapter = noteAdapter
        //切换按钮显示隐藏
        if (category?.name == "待办") {
            requireView().findViewById<LinearLayout>(R.id.ll_backlog).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_backlog).visibility = View.GONE
        }
        // refreshData sets the same ll_backlog visibility again and starts a load. initData also
        // calls it.
        refreshData()
        // Registered last: a sticky theme event arrives at once and restyles the views set up above.
        EventBus.getDefault().register(this)
    }

    /**
     * A sticky subscriber on the main thread, so on registration it receives the last WallMsg
     * posted. Types 123 and 124 each redraw the list, set the page and empty-view backgrounds and
     * update isNight, and every other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(wallMsg: WallMsg) {
        when (wallMsg.type) {
            123 -> {
                noteAdapter.notifyDataSetChanged()
                requireView().findViewById<LinearLayout>(R.id.cl_layout)
                    .setBackgroundResource(R.drawable.day_page_bg_shape)
                // rl is assigned before registration in initView, so the !! holds for events
                // delivered from then on.
                rl!!.setBackgroundResource(R.drawable.day_page_bg_shape)
                isNight = false
                //切换按钮
                if (!requireView().findViewById<LinearLayout>(R.id.ll_backlog).isVisible && category != null) {
                    return
                }
                if (category?.name != "待办") {
                    return
                }
                // The unselected half takes the non-night drawable variant. With isDone true,
                // tv_no_finish gets switch_left_shape_hlr.
                if (isDone) {
                    requireView().findViewById<TextView>(R.id.tv_no_finish)
                        .setBackgroundResource(R.drawable.switch_left_shape_hlr)
                    requireView().findViewById<TextView>(R.id.tv_finish)
                        .setBackgroundResource(R.drawable.switch_right_shape)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_no_finish)
                        .setBackgroundResource(R.drawable.switch_left_shape)
                    requireView().findViewById<TextView>(R.id.tv_finish)
                        .setBackgroundResource(R.drawable.switch_right_shape_hr)
                }
            }

            // Same steps as type 123, but it uses white_page_bg_shape, sets isNight to true and
            // uses the _hh and _h variants for the unselected half.
            124 -> {
                noteAdapter.notifyDataSetChanged()
                requireView().findViewById<LinearLayout>(R.id.cl_layout)
                    .setBackgroundResource(R.drawable.white_page_bg_shape)
                rl!!.setBackgroundResource(R.drawable.white_page_bg_shape)
                isNight = true
                //切换按钮
                if (!requireView().findViewById<LinearLayout>(R.id.ll_backlog).isVisible && category != null) {
                    return
                }
                if (category?.name != "待办") {
                    return
                }
                if (isDone) {
                    requireView().findViewById<TextView>(R.id.tv_no_finish)
                        .setBackgroundResource(R.drawable.switch_left_shape_hh)
                    requireView().findViewById<TextView>(R.id.tv_finish)
                        .setBackgroundResource(R.drawable.switch_right_shape)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_no_finish)
                        .setBackgroundResource(R.drawable.switch_left_shape)
                    requireView().findViewById<TextView>(R.id.tv_finish)
                        .setBackgroundResource(R.drawable.switch_right_shape_h)
                }
            }

            else -> {}
        }
    }

    // A page the pager drops, or whose view is made again, must stop taking theme events.
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Reloads, then reapplies the theme from the stored preference rather than from isNight, which
     * it leaves unchanged. It uses the same return guards as onEvent, and the rl!! requires
     * initView to have run before the first resume.
     */
    override fun onResume() {
        super.onResume()
        refreshData()
        if (!SPUtils.getInstance().getBoolean("isNight", false)) {
            requireView().findViewById<LinearLayout>(R.id.cl_layout)
                .setBackgroundResource(R.drawable.day_page_bg_shape)
            rl!!.setBackgroundResource(R.drawable.day_page_bg_shape)
            //切换按钮
            if (!requireView().findViewById<LinearLayout>(R.id.ll_backlog).isVisible && category != null) {
                return
            }
            if (category?.name != "待办") {
                return
            }
            if (isDone) {
                requireView().findViewById<TextView>(R.id.tv_no_finish)
                    .setBackgroundResource(R.drawable.switch_left_shape_hlr)
                requireView().findViewById<TextView>(R.id.tv_finish)
                    .setBackgroundResource(R.drawable.switch_right_shape)
            } else {
                requireView().findViewById<TextView>(R.id.tv_no_finish)
                    .setBackgroundResource(R.drawable.switch_left_shape)
                requireView().findViewById<TextView>(R.id.tv_finish)
                    .setBackgroundResource(R.drawable.switch_right_shape_hr)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.cl_layout)
                .setBackgroundResource(R.drawable.white_page_bg_shape)
            rl!!.setBackgroundResource(R.drawable.white_page_bg_shape)
            //切换按钮
            if (!requireView().findViewById<LinearLayout>(R.id.ll_backlog).isVisible && category != null) {
                return
            }
            if (category?.name != "待办") {
                return
            }
            if (isDone) {
                requireView().findViewById<TextView>(R.id.tv_no_finish)
                    .setBackgroundResource(R.drawable.switch_left_shape_hh)
                requireView().findViewById<TextView>(R.id.tv_finish)
                    .setBackgroundResource(R.drawable.switch_right_shape)
            } else {
                requireView().findViewById<TextView>(R.id.tv_no_finish)
                    .setBackgroundResource(R.drawable.switch_left_shape)
                requireView().findViewById<TextView>(R.id.tv_finish)
                    .setBackgroundResource(R.drawable.switch_right_shape_h)
            }
        }
    }

    /**
     * Both list observers end the refresh and the load-more state. The noteList data is sorted
     * newest createTime first, while backLogNotes is shown in the order it arrives.
     */
    override fun startObserve() {
        mViewModel.noteList.observe(viewLifecycleOwner) {
            noteAdapter.setList(it.sortedByDescending { it.createTime })
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
        }
        // Removes the note from the adapter without a reload.
        mViewModel.changedNote.observe(viewLifecycleOwner) {
            noteAdapter.remove(it)
        }
        // Redraws the row if the note is still listed, then reloads, so a note whose state changed
        // can leave the current backlog half.
        mViewModel.noteStatus.observe(viewLifecycleOwner) {
            val position = noteAdapter.getItemPosition(it)
            if (position != RecyclerView.NO_POSITION) {
                noteAdapter.notifyItemChanged(position)
            }
            refreshData()

        }
        // Same handling as noteStatus, for lock changes.
        mViewModel.lockedNote.observe(viewLifecycleOwner) {
            val position = noteAdapter.getItemPosition(it)
            if (position != RecyclerView.NO_POSITION) {
                noteAdapter.notifyItemChanged(position)
            }
            refreshData()
        }
        mViewModel.backLogNotes.observe(viewLifecycleOwner) {
            noteAdapter.setList(it)
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
        }
    }

    companion object {

        const val ARG_CATEGORY = "ARG_CATEGORY"

        /**
         * A null bean is allowed and gives a page of all notes, with the backlog switch hidden.
         */
        fun newInstance(bean: NoteCategoryBean?): ENoteListFragment {
            val args = Bundle()
            args.putParcelable(ARG_CATEGORY, bean)
            val f = ENoteListFragment()
            f.arguments = args
            return f
        }
    }

    override fun initVM(): NoteViewModel {
        // Obtains the view model through Koin.
        return getViewModel<NoteViewModel>()
    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_note_list
    }

    /**
     * Replaces the whole arguments bundle but does not reload. The new category applies from the
     * next refreshData.
     */
    fun setCategory(category: NoteCategoryBean) {
        val args = Bundle()
        args.putParcelable(ARG_CATEGORY, category)
        this.arguments = args
    }

}
