/*
 * Supplies the wallpaper panel. Each call builds a skin fragment, and the chosen image is loaded
 * centre-cropped into the activity's background view and recorded on the note.
 */
package com.valnoto.memorandum.everyday.ui.input

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.valnoto.memorandum.everyday.R
import com.bumptech.glide.Glide

class SkinFuncProvider(private val activity: ENewNoteActivity) : () -> Fragment {

    override fun invoke(): Fragment {
        val skinFragment = ENoteFuncSkinFragment.newInstance()
        skinFragment.onSkinSelectorListener = {
            Glide.with(activity).load(it).centerCrop().into(activity.findViewById<ImageView>(R.id.iv_skin))
            activity.noteBean.wallpaper = it
        }
        return skinFragment
    }

}
