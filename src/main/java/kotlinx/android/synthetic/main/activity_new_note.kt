/*
 * Typed Activity getters for the note editor screen's views, each looked up by id through
 * findViewById on every read, so each works only after a layout holding that id is the content
 * view. Names such as tv_title also exist in other screens' packages, and the import decides which
 * getter a call reaches.
 */
package kotlinx.android.synthetic.main.activity_new_note

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.view.ERichTextEditor

val Activity.tv_save: TextView get() = findViewById(R.id.tv_save)
val Activity.iv_remind: ImageView get() = findViewById(R.id.iv_remind)
val Activity.tv_remind_time: TextView get() = findViewById(R.id.tv_remind_time)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.iv_lock: ImageView get() = findViewById(R.id.iv_lock)
val Activity.iv_audio: ImageView get() = findViewById(R.id.iv_audio)
val Activity.iv_audio_hide: ImageView get() = findViewById(R.id.iv_audio_hide)
val Activity.iv_audio_show: ImageView get() = findViewById(R.id.iv_audio_show)
val Activity.ll_audio: LinearLayout get() = findViewById(R.id.ll_audio)
/**
 * editor comes back as ERichTextEditor, so its own block methods need no cast.
 */
val Activity.editor: ERichTextEditor get() = findViewById(R.id.editor)
val Activity.tv_text_count: TextView get() = findViewById(R.id.tv_text_count)
val Activity.tv_note_title: EditText get() = findViewById(R.id.tv_note_title)
val Activity.tv_note_time: TextView get() = findViewById(R.id.tv_note_time)
val Activity.layout_share: View get() = findViewById(R.id.layout_share)
val Activity.iv_skin: ImageView get() = findViewById(R.id.iv_skin)
