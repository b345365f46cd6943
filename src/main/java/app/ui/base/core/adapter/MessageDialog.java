package app.ui.base.core.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valnoto.memorandum.everyday.R;

/** An adapter, despite its name: the search history keywords as tags. */
public class MessageDialog extends BaseQuickAdapter<String, BaseViewHolder> {

    public MessageDialog() {
        super(R.layout.item_search_history);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        holder.setText(R.id.tv_history, item);
    }
}
