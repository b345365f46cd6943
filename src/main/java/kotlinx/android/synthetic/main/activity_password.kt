/*
 * Typed Activity getters for the password screen's views, each found by id on every read; the two
 * Switch getters give direct access to their checked state, while cl_phone and cl_unbind are plain
 * Views.
 */
package kotlinx.android.synthetic.main.activity_password

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.valnoto.memorandum.everyday.R

val Activity.rl_top: View get() = findViewById(R.id.rl_top)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.sw_privacy: Switch get() = findViewById(R.id.sw_privacy)
val Activity.sw_hand: Switch get() = findViewById(R.id.sw_hand)
val Activity.cl_phone: View get() = findViewById(R.id.cl_phone)
val Activity.cl_unbind: View get() = findViewById(R.id.cl_unbind)
val Activity.tv_phone: TextView get() = findViewById(R.id.tv_phone)
