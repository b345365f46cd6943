/*
 * Typed Activity getters for the picture screen, each calling findViewById on every read; iv_back
 * and ll are plain Views here, rv_pic is a RecyclerView, and the three TextViews can have their
 * text set directly.
 */
package kotlinx.android.synthetic.main.e_activity_picture

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnoto.memorandum.everyday.R

val Activity.iv_back: View get() = findViewById(R.id.iv_back)
val Activity.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
val Activity.tv_complete: TextView get() = findViewById(R.id.tv_complete)
val Activity.tv_photo_name: TextView get() = findViewById(R.id.tv_photo_name)
val Activity.iv_arrows: ImageView get() = findViewById(R.id.iv_arrows)
val Activity.ll: View get() = findViewById(R.id.ll)
val Activity.rv_pic: RecyclerView get() = findViewById(R.id.rv_pic)
val Activity.tv_pic_count: TextView get() = findViewById(R.id.tv_pic_count)
