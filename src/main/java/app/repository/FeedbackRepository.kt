/*
 * Forwards a feedback bean to the remote data source and returns its ResultData.
 */
package app.repository

import com.valnoto.memorandum.everyday.ebean.EFeedbackBean
import com.valnoto.memorandum.everyday.ebean.base.ResultData
import app.repository.datasource.RemoteDataSource

class FeedbackRepository(private val feedbackRemoteDataSource: RemoteDataSource) {


    suspend fun feedback(bean:EFeedbackBean): ResultData<String> {
        // apply returns the same ResultData, so the Success check never changes what the caller
        // gets.
        return feedbackRemoteDataSource.feedback(bean).apply {
            if (this is ResultData.Success) {

            }
        }
    }
}
