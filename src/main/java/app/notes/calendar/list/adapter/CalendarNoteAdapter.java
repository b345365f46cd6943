/*
 * Binds each note of the chosen calendar day to item_calendar_note, showing its creation time next
 * to its title.
 */
package app.notes.calendar.list.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valnoto.memorandum.everyday.R;
import com.valnoto.memorandum.everyday.ebean.NoteDetailsBean;
import com.valnoto.memorandum.everyday.util.EDateUtil;

import java.util.Date;

/** The notes of the day chosen in the calendar: time and title. */
public class CalendarNoteAdapter extends BaseQuickAdapter<NoteDetailsBean, BaseViewHolder> {

    public CalendarNoteAdapter() {
        super(R.layout.item_calendar_note);
    }

    @Override
    protected void convert(BaseViewHolder holder, NoteDetailsBean item) {
        // HH:mm is the 24-hour clock without the date, so a note made at 2:05 pm shows 14:05.
        holder.setText(R.id.tv_time, EDateUtil.dateToStr(new Date(item.getCreateTime()), "HH:mm"))
                .setText(R.id.tv_title, item.getTitle());
    }
}
