/*
 * Gives subclasses launchUI, which starts coroutines that end with the view model.
 */
package com.valnoto.memorandum.everyday.vm.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel(), LifecycleObserver {

    fun launchUI(block: suspend CoroutineScope.() -> Unit) : Job {
        // viewModelScope cancels the returned Job when the view model is cleared.
        return viewModelScope.launch {
            block()
        }
    }


}
