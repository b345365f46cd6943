/*
 * Starts the web activities, putting the URL, the title and an optional type into intent extras
 * under the ARG_ keys. showWeb1 targets EWAActivity3 and passes the type, which decides whether
 * that activity fetches agreement URLs before loading. The showWeb overloads target EWebAActivity.
 * The callback overload registers a WebLoaCallBack on EWebAActivity before starting it.
 */
package com.valnoto.memorandum.everyday.ui.wb

import android.content.Context
import android.content.Intent

object EWebHelper {
    const val ARG_TITLE = "title"
    const val ARG_TYPE = "type"
    const val ARG_URL = "url"

    fun showWeb(context: Context?, url: String?, title: String?) {
        val intent = Intent()
        intent.putExtra(ARG_URL, url)
        intent.putExtra(ARG_TITLE, title)
        // context!! throws when context is null, before any activity is started.
        intent.setClass(context!!, EWebAActivity::class.java)
        context.startActivity(intent)
    }

    const val VIP_URL = "https://app.example/yql?version=0.3"

    /**
     * 打开协议页面
     */
    fun showWeb1(context: Context?, url: String?, title: String?,type : Int = 0) {
        val intent = Intent()
        intent.putExtra(ARG_URL, url)
        intent.putExtra(ARG_TITLE, title)
        // type defaults to 0, which makes EWAActivity3 fetch the agreement list before loading.
        intent.putExtra(ARG_TYPE, type)
        intent.setClass(context!!, EWAActivity3::class.java)
        context.startActivity(intent)
    }
    fun showWeb(context: Context, url: String?, title: String?,back:WebLoaCallBack) {
         EWebAActivity.setWebLoadCallBack(back)
        val intent = Intent(context, EWebAActivity::class.java)
        // These literal keys equal ARG_URL and ARG_TITLE.
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        context.startActivity(intent)
    }

    /**
     * All three methods do nothing, so this fits wherever a WebLoaCallBack is required but no
     * reaction is needed.
     */
    class SimpleWebLoaCallBack : WebLoaCallBack {
        override fun loaBefore(url: String) {
        }

        override fun loaComplete(url: String) {
        }

        override fun loaError(url: String) {
        }

    }


    interface WebLoaCallBack {
        fun loaBefore(url: String)
        fun loaComplete(url: String)
        fun loaError(url: String)
    }
}
