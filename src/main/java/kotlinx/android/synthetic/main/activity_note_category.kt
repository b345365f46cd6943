/*
 * Typed Activity getters for the category screen, each running findViewById on every read; iv_back
 * here is a plain View while the paint screen's iv_back is an ImageView, and the import chooses
 * between them.
 */
package kotlinx.android.synthetic.main.activity_note_category

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnoto.memorandum.everyday.R

val Activity.rv_category: RecyclerView get() = findViewById(R.id.rv_category)
val Activity.iv_all_selected: View get() = findViewById(R.id.iv_all_selected)
val Activity.layout_category_all: View get() = findViewById(R.id.layout_category_all)
val Activity.layout_category_add: View get() = findViewById(R.id.layout_category_add)
val Activity.tv_action: TextView get() = findViewById(R.id.tv_action)
val Activity.iv_back: View get() = findViewById(R.id.iv_back)
val Activity.tv_all: TextView get() = findViewById(R.id.tv_all)
