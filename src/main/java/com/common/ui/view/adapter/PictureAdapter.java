/*
 * Binds album pictures by path, loading each one with Glide and marking it by whether its path is
 * in the checked set.
 */
package com.common.ui.view.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valnoto.memorandum.everyday.R;

import java.util.HashSet;
import java.util.Set;

/** The album grid: each picture (a file path) with its selected mark. */
public class PictureAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * The set is keyed by path, so a picture listed twice shares one mark and adding the same path
     * twice keeps one entry.
     */
    private final Set<String> checked = new HashSet<>();

    public PictureAdapter() {
        super(R.layout.item_picture);
    }

    public void setChecked(String path, boolean isChecked) {
        // This does not refresh the list; the mark changes only when the row is next bound.
        if (isChecked) checked.add(path); else checked.remove(path);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        Glide.with(getContext()).load(item).centerCrop().into((ImageView) holder.getView(R.id.iv_pic_image));
        holder.setImageResource(R.id.iv_choose_state, checked.contains(item) ? R.mipmap.e_bg_selet : R.mipmap.e_bg_unselet);
    }
}
