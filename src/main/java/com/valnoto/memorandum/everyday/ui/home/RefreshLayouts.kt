package com.valnoto.memorandum.everyday.ui.home

import com.scwang.smart.refresh.layout.SmartRefreshLayout

// The SmartRefreshLayout calls ENoteListFragment makes under these names.
fun SmartRefreshLayout.糴籲貜鱅鱅竈蠶(rate: Float) = setDragRate(rate)
fun SmartRefreshLayout.蠶爩竈糴鬚籲鬚() = finishRefresh()
fun SmartRefreshLayout.鬚蠶矡糴() = finishLoadMore()
