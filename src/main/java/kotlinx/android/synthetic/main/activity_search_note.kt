/*
 * Typed Activity getters for the search screen, each calling findViewById on every read. The two
 * RecyclerViews ry_history and ry_note, and the plain Views ly_history and layout_search, share
 * declared types and are told apart only by their ids.
 */
package kotlinx.android.synthetic.main.activity_search_note

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnoto.memorandum.everyday.R

val Activity.layout_search: View get() = findViewById(R.id.layout_search)
val Activity.ry_history: RecyclerView get() = findViewById(R.id.ry_history)
val Activity.ry_note: RecyclerView get() = findViewById(R.id.ry_note)
val Activity.et_search: EditText get() = findViewById(R.id.et_search)
val Activity.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
val Activity.iv_delete_history: View get() = findViewById(R.id.iv_delete_history)
val Activity.ly_history: View get() = findViewById(R.id.ly_history)
val Activity.fl_container: FrameLayout get() = findViewById(R.id.fl_container)
