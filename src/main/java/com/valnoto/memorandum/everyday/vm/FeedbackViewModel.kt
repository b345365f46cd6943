/*
 * Submits feedback through the repository off the main thread and exposes the reply string as
 * LiveData; getFeedback launches the work in the view model's coroutine scope.
 */
package com.valnoto.memorandum.everyday.vm

import androidx.lifecycle.MutableLiveData
import app.repository.FeedbackRepository
import com.valnoto.memorandum.everyday.ebean.EFeedbackBean
import com.valnoto.memorandum.everyday.ebean.base.ResultData
import com.valnoto.memorandum.everyday.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val feedbackRepository: FeedbackRepository) : BaseViewModel() {

    val feedbackResult = MutableLiveData<String>()

    fun getFeedback(bean: EFeedbackBean) : Job {
        return launchUI {
            val result = withContext(Dispatchers.IO) { feedbackRepository.feedback(bean) }
            if (result is ResultData.Success) {
                // Only a Success result updates the LiveData, so observers see nothing on failure.
                feedbackResult.value = result.data
            }
        }
    }

}
