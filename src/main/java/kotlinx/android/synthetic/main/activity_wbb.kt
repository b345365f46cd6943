/*
 * Typed Activity getters for the web page screen: a WebView, a title text, a back image and a top
 * bar, each found by id on every read.
 */
package kotlinx.android.synthetic.main.activity_wbb

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.valnoto.memorandum.everyday.R

val Activity.webView: WebView get() = findViewById(R.id.webView)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.rl_top: RelativeLayout get() = findViewById(R.id.rl_top)
