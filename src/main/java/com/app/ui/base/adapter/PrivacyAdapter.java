package com.app.ui.base.adapter;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valnoto.memorandum.everyday.R;
import com.valnoto.memorandum.everyday.ebean.NoteDetailsBean;
import com.valnoto.memorandum.everyday.util.EDateUtil;

import java.util.Date;

import notebook.app.edit.edit.EditData;

/**
 * The note row of every note list: Home, the privacy box, favourites, the recycle bin and (as
 * app.ui.base.core.adapter.Sink) search. A row shows the title, the start of the text and the time,
 * and of its action buttons those the screen registered with addChildClickViewIds. The actions are
 * always shown, so no row is ever "open": openPosition / selectedPosition / closeItem only record
 * the -1 the screens set after each action.
 */
public class PrivacyAdapter extends BaseQuickAdapter<NoteDetailsBean, BaseViewHolder> {

    private static final int[] ACTIONS = {
            R.id.iv_edit, R.id.tv_edit, R.id.ll_edit, R.id.tv_note_type,
            R.id.iv_more, R.id.tv_lock, R.id.btn_lock, R.id.ll_unlock, R.id.tv_recover,
            R.id.iv_lock, R.id.ll_delete, R.id.btn_delete, R.id.tv_delete,
            R.id.iv_star, R.id.iv_collect, R.id.frame_menu, R.id.iv_done};
    private static final int[] LOCKS = {R.id.iv_more, R.id.tv_lock, R.id.btn_lock};
    private static final int[] STARS = {R.id.iv_star, R.id.iv_collect, R.id.frame_menu};

    private int openPosition = -1;
    private int selectedPosition = -1;
    private boolean recycleMode;

    public PrivacyAdapter() {
        super(R.layout.item_note);
    }

    public int getOpenPosition() {
        return openPosition;
    }

    public void setOpenPosition(int openPosition) {
        this.openPosition = openPosition;
    }

    public void closeItem(int position) {
        this.openPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /** The recycle bin shows no text of its notes, only the title. */
    public void setRecycleMode(boolean recycleMode) {
        this.recycleMode = recycleMode;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, NoteDetailsBean item) {
        boolean night = SPUtils.getInstance().getBoolean("isNight", false);
        StringBuilder text = new StringBuilder(item.getContentText());
        for (EditData block : item.getContent()) {
            if (EditData.TYPE_TEXT.equals(block.getAttachMentType()) && !TextUtils.isEmpty(block.getEditTextStr())) {
                text.append(text.length() > 0 ? "\n" : "").append(block.getEditTextStr());
            }
        }
        String time = EDateUtil.dateToStr(new Date(item.getCreateTime()), "yyyy/MM/dd HH:mm")
                + (item.getDone() ? "  已完成" : "") + (item.isLock() ? "  已加锁" : "");
        holder.setBackgroundResource(R.id.ll_item_privacy, night ? R.drawable.item_note_bg_night : R.drawable.item_note_bg)
                .setTextColor(R.id.tv_content, night ? 0xFFEEEEEE : 0xFF333333)
                .setText(R.id.tv_content, item.getTitle())
                .setText(R.id.tv_text, text)
                .setGone(R.id.tv_text, recycleMode || text.length() == 0)
                .setText(R.id.tv_time, time);
        for (int id : ACTIONS) {
            holder.setGone(id, !getChildClickViewIds().contains(id));
        }
        for (int id : LOCKS) {
            if (item.isLock()) holder.setGone(id, true);
        }
        for (int id : STARS) {
            holder.setText(id, item.getStar() ? "取消收藏" : "收藏");
        }
        holder.setText(R.id.iv_done, item.getDone() ? "未完成" : "完成");
        // On the Home list iv_lock deletes and tv_delete marks the note done; elsewhere tv_delete deletes.
        if (getChildClickViewIds().contains(R.id.iv_lock)) {
            holder.setText(R.id.tv_delete, item.getDone() ? "未完成" : "完成");
        } else {
            holder.setText(R.id.tv_delete, "删除");
        }
    }
}
