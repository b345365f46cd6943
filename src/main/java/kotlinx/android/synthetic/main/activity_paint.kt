/*
 * Typed Activity getters for the drawing screen: each does a fresh findViewById lookup on every
 * read, so a getter is valid only while the activity's layout holds that id. Most return ImageView
 * or View, while paint_view, brush_demo and rubber_demo return the app's own EPaintView and
 * EShapeView types.
 */
package kotlinx.android.synthetic.main.activity_paint

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.view.EPaintView
import com.valnoto.memorandum.everyday.view.EShapeView

val Activity.rl_title: View get() = findViewById(R.id.rl_title)
val Activity.tv_save: TextView get() = findViewById(R.id.tv_save)
/**
 * iv_back is an ImageView here but a plain View in the calendar and category getters.
 */
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.iv_next: ImageView get() = findViewById(R.id.iv_next)
val Activity.iv_previous: ImageView get() = findViewById(R.id.iv_previous)
val Activity.iv_delete: ImageView get() = findViewById(R.id.iv_delete)
val Activity.iv_photo: ImageView get() = findViewById(R.id.iv_photo)
val Activity.iv_brush: ImageView get() = findViewById(R.id.iv_brush)
val Activity.iv_rubber: ImageView get() = findViewById(R.id.iv_rubber)
val Activity.iv_color: ImageView get() = findViewById(R.id.iv_color)
val Activity.layout_brush: View get() = findViewById(R.id.layout_brush)
val Activity.layout_rubber: View get() = findViewById(R.id.layout_rubber)
val Activity.rv_paint_color: RecyclerView get() = findViewById(R.id.rv_paint_color)
/**
 * Both stroke bars are SeekBars, so SeekBarExt's onProgressChanged can be attached to them;
 * attaching it again to the same bar replaces the earlier block.
 */
val Activity.sb_brush_stroke: SeekBar get() = findViewById(R.id.sb_brush_stroke)
val Activity.sb_rubber_stroke: SeekBar get() = findViewById(R.id.sb_rubber_stroke)
val Activity.brush_demo: EShapeView get() = findViewById(R.id.brush_demo)
val Activity.rubber_demo: EShapeView get() = findViewById(R.id.rubber_demo)
val Activity.fl_paint: FrameLayout get() = findViewById(R.id.fl_paint)
val Activity.iv_background: ImageView get() = findViewById(R.id.iv_background)
val Activity.paint_view: EPaintView get() = findViewById(R.id.paint_view)
