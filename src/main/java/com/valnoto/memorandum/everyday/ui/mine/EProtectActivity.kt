package com.valnoto.memorandum.everyday.ui.mine

import android.os.Bundle
import android.widget.ImageView
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ui.base.BaseActivity
import com.valnoto.memorandum.everyday.util.EStatusBarUtil

/** The reminder-protection page of the Mine tab: a title bar with a back button. */
class EProtectActivity : BaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_protect

    override fun initView(savedInstanceState: Bundle?) {
        EStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
    }
}
