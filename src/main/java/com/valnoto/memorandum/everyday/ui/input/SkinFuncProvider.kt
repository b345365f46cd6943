package com.valnoto.memorandum.everyday.ui.input

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.valnoto.memorandum.everyday.R
import lib.image.loader.Sink

class SkinFuncProvider(private val activity: ENewNoteActivity) : () -> Fragment {

    override fun invoke(): Fragment {
        val skinFragment = ENoteFuncSkinFragment.newInstance()
        skinFragment.setOnSkinSelectorListener {
            // The preview and noteBean both get the same skin value, so what is shown matches what
            // is stored.
            Sink.with(activity).load(it).centerCrop().into(activity.findViewById<ImageView>(R.id.iv_skin))
            activity.noteBean.setWallpaper(it)
        }
        return skinFragment
    }

}
