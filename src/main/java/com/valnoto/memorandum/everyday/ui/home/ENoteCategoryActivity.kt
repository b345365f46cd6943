/*
 * Shows the note categories as a list where the user picks one, adds a custom category, deletes
 * one, or reorders them by dragging in edit mode. initData queries the categories and initView
 * loads all notes; the observers in startObserve push the results into the adapter and into two
 * lists: category names, used to number duplicate names, and the notes' category ids, used for
 * per-row counts. Adding or deleting a category makes its observer query the list again. Item
 * click, the back arrow and back press each call setResult before leaving, returning the current
 * list and the selected category.
 */
package com.valnoto.memorandum.everyday.ui.home

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.ui.widget.dialog.InputDialog
import com.common.ui.widget.dialog.showMessageDialog
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.umeng.analytics.MobclickAgent
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ebean.CategoryType
import com.valnoto.memorandum.everyday.ebean.NoteCategoryBean
import com.valnoto.memorandum.everyday.ui.base.BaseVMActivity
import com.valnoto.memorandum.everyday.util.EStatusBarUtil
import com.valnoto.memorandum.everyday.vm.NoteViewModel
import java.util.Collections
import kotlinx.android.synthetic.main.activity_note_category.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ENoteCategoryActivity : BaseVMActivity<NoteViewModel>() {

    companion object {
        const val EXTRA_CATEGORY = "EXTRA_CATEGORY"
        const val RESULT_DATA_LIST = "RESULT_DATA_LIST"
        const val RESULT_DATA_SELECTED = "RESULT_DATA_SELECTED"
        val TAG = ENoteCategoryActivity::class.java.simpleName
    }

    private lateinit var adapter: CategoryAdapter
    /**
     * Rebuilt from each category list the view model emits; a new category's duplicate number is
     * counted against these names.
     */
    var categoryNames:MutableList<String> = mutableListOf()
    //保存所有便签的分类id，用于计数
    private var categoryCountList:MutableList<Long> = mutableListOf()


    override fun initVM(): NoteViewModel = getViewModel()

    override fun setLayoutId() = R.layout.activity_note_category

    override fun initData() {
        mViewModel.queryCategoryList()
    }

    override fun initView(bundle: Bundle?) {
        //设置toolbar 全面屏兼容
        EStatusBarUtil.setPaddingSmart(this, findViewById(R.id.ll_title))
        // The notes loaded here reach the noteList observer, which builds the per-category counts
        // for the rows and the total for the "all" row.
        mViewModel.loadAllNotes(null)
        adapter = CategoryAdapter()
        // A null extra means "all" is selected; the "all" checkmark below is shown only in that
        // case.
        val tag = intent.getParcelableExtra<NoteCategoryBean>(EXTRA_CATEGORY)
        adapter.selectCategory = tag
        adapter.draggableModule.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
            }

            override fun onItemDragMoving(
                source: RecyclerView.ViewHolder,
                from: Int,
                target: RecyclerView.ViewHolder,
                to: Int
            ) {
                // Each move step writes the two rows' positions into their sortValue and sends the
                // pair to the view model. For example, a move from 2 to 1 gives the row at 1
                // sortValue 1 and the row at 2 sortValue 2.
                val toCategory = adapter.getItem(to)
                val fromCategory = adapter.getItem(from)
                toCategory.sortValue = to
                fromCategory.sortValue = from
                mViewModel.updateCategorySort(toCategory, fromCategory)
                Log.d(TAG, adapter.data.toString())
            }

            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {

            }

        })
        // convert shows this icon only in edit mode and only on CUSTOM rows, so deletes come from
        // those rows alone.
        adapter.addChildClickViewIds(R.id.iv_categort_del)
        adapter.setOnItemChildClickListener { _, _, position ->
            showMessageDialog{
                message = "是否确认删除栏目及该栏目下所有便签?"
                isCancelable = true
                positivButton {
                    MobclickAgent.onEvent(this@ENoteCategoryActivity, "delete_category")
                    // The item is taken first: the delete reloads the list at once, so the position
                    // may no longer be in it.
                    val category = adapter.getItem(position)
                    mViewModel.deleteCategory(category)
                    adapter.remove(category)
                }
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            onItemClick(position)
        }
        rv_category.adapter = adapter
        iv_all_selected.visibility = if (tag != null) View.GONE else View.VISIBLE
        layout_category_all.setOnClickListener {
            // -1 stands for the "all" row: onItemClick turns any position below 0 into a null
            // selection.
            onItemClick(-1)
        }
        layout_category_add.setOnClickListener {
            MobclickAgent.onEvent(this, "new_category")
            InputDialog(this).apply {
                setOnConfirm { name ->
                    if(name.isNotEmpty()){
                        // Example: if "Work" appears twice in categoryNames, the new category gets
                        // nameCount 2 and convert shows it as "Work(2)". With no match it gets 0
                        // and no suffix.
                        val repeat = Collections.frequency(categoryNames,name)
                        mViewModel.addCategory(NoteCategoryBean(CategoryType.CUSTOM, name, if (repeat < 1) 0 else repeat))
                    } else ToastUtils.showLong("请输入分类名称")
                }
            }.show()
        }
        tv_action.setOnClickListener {
            toggleMode()
        }
        iv_back.setOnClickListener {
            setResult()
            finish()
        }
    }

    private fun onItemClick(position: Int) {
        // In edit mode a tap only shows a hint, so dragging never changes the selection.
        if (adapter.isEditMode) {
            ToastUtils.showLong("编辑状态长按可移动")
        } else {
            val tag = if (position > -1) {
                adapter.getItem(position)
            } else {
                null
            }
            adapter.selectCategory = tag
            setResult()
            finish()
        }
    }

    override fun onBackPressed() {
        setResult()
        super.onBackPressed()
    }

    private fun setResult() {
        val data = Intent()
        // Sends adapter.data in its current order, so drags and deletes are part of the result.
        data.putParcelableArrayListExtra(RESULT_DATA_LIST, ArrayList<Parcelable>(adapter.data))
        data.putExtra(RESULT_DATA_SELECTED, adapter.selectCategory)
        setResult(Activity.RESULT_OK, data)
    }

    private fun toggleMode() {
        adapter.isEditMode = !adapter.isEditMode
        tv_action.text = if (adapter.isEditMode) "完成" else "编辑"
        tv_action.setTextColor(if (adapter.isEditMode) Color.parseColor("#888888") else Color.parseColor("#558CF5"))
        //设置编辑状态长按可移动
        adapter.draggableModule.isDragEnabled = adapter.isEditMode
    }

    /**
     * An inner class, so convert can read the activity's categoryCountList.
     */
    inner class CategoryAdapter : BaseQuickAdapter<NoteCategoryBean, BaseViewHolder>(R.layout.item_note_category), DraggableModule {
        var selectCategory: NoteCategoryBean? = null
            set(value) {
                // Both the old and the new row are redrawn so the checkmark moves. A null value,
                // or one not in the list, gives NO_POSITION and is skipped.
                val pre = field
                field = value
                getItemPosition(pre).takeIf { it != RecyclerView.NO_POSITION }?.let { notifyItemChanged(it) }
                getItemPosition(value).takeIf { it != RecyclerView.NO_POSITION }?.let { notifyItemChanged(it) }
            }
        var isEditMode = false
            set(value) {
                field = value
                // Redraws every row, since each row's delete icon and checkmark depend on the
                // mode.
                notifyDataSetChanged()
            }

        override fun convert(holder: BaseViewHolder, item: NoteCategoryBean) {
            var name =item.name
            if(0 != item.nameCount){
                name = "$name(${item.nameCount})"
            }
            // count is the number of loaded notes with this category id. Example: name "Work",
            // nameCount 2 and 3 notes gives "Work(2)(3)".
            val count = categoryCountList.count { it == item.id }
            holder.setText(R.id.tv_category, if(count>0) "$name(${count})" else name)
                .setVisible(R.id.iv_categort_del, isEditMode && item.type == CategoryType.CUSTOM)
                .setVisible(R.id.iv_category_selected, !isEditMode && item == selectCategory)
            // The row theme follows the stored "isNight" flag and falls back to the day style when
            // the flag is unset.
            if(!SPUtils.getInstance().getBoolean("isNight",false)){
                holder.setBackgroundResource(R.id.root_category, R.drawable.back_dialog_note_category)
                    .setTextColor(R.id.tv_category, context.resources.getColor(R.color.charTextRed))
            } else {
                holder.setBackgroundResource(R.id.root_category, R.drawable.back_dialog_note_category_nigth)
                    .setTextColor(R.id.tv_category, context.resources.getColor(R.color.charTextWhite))
            }
        }
    }

    override fun startObserve() {
        mViewModel.categories.observe(this, Observer {
           // Replaces the adapter list and rebuilds categoryNames from the same data, keeping the
           // two in step.
           adapter.setList(it)
            categoryNames.clear()
            it.forEach { category ->
                categoryNames.add(category.name)
            }
        })
        mViewModel.addedCategory.observe(this, Observer {
            // The list is queried again rather than changed in place, so the rows match the stored
            // order.
            mViewModel.queryCategoryList()
        })
        mViewModel.deletedCategory.observe(this, Observer {
            mViewModel.queryCategoryList()
        })
        mViewModel.noteList.observe(this, Observer {
            categoryCountList.clear()
            it.forEach { note ->
                categoryCountList.add(note.categoryId)
            }
            if(categoryCountList.size>0){
                // The total counts every loaded note, whatever its category.
                tv_all.text = "全部(${categoryCountList.size})"
            }
            // Redraws all rows so convert picks up the new per-category counts.
            adapter.notifyDataSetChanged()
        })
    }

}
