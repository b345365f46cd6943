/*
 * Adds no members of its own to BaseViewModel.
 */
package com.valnoto.memorandum.everyday.vm

import com.valnoto.memorandum.everyday.vm.base.BaseViewModel

class SplashViewModel : BaseViewModel()
