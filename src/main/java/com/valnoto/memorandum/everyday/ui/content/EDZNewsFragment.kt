/*
 * Hosts the news-feed widget fragment in a child container and hides the empty text once a widget
 * exists.
 */
package com.valnoto.memorandum.everyday.ui.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetNewsParams
import com.valnoto.memorandum.everyday.R

/** The news tab: the ByteDance DP news feed widget, or an empty note when the SDK gives none. */
class EDZNewsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dz_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the child fragment manager restores the earlier widget, so adding
        // another would stack a duplicate.
        if (childFragmentManager.findFragmentById(R.id.fl_news_container) != null) return
        val widget = DPSdk.factory().createNewsTabs(DPWidgetNewsParams.obtain())
        // With no widget from the SDK, the empty text stays visible.
        if (widget != null) {
            // commit() is asynchronous; the widget appears after the transaction runs.
            childFragmentManager.beginTransaction().add(R.id.fl_news_container, widget.fragment).commit()
            view.findViewById<View>(R.id.tv_news_empty).visibility = View.GONE
        }
    }
}
