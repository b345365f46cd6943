/*
 * Sends feedback and SMS requests through a Retrofit service built for NEW_URL and turns each
 * response into ResultData. The public feedback and getSMS methods wrap the request methods in
 * safeApiCall. The request methods treat response code 200 as success and any other code as an
 * IOException error. Only the SMS path shows a toast, for both outcomes.
 */
package app.repository.datasource

import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.blankj.utilcode.util.ThreadUtils
import com.valnoto.memorandum.everyday.eapi.EApiConstantsKt.NEW_URL
import com.valnoto.memorandum.everyday.eapi.ERetrofitClientE
import com.valnoto.memorandum.everyday.eapp.EMyApplication
import com.valnoto.memorandum.everyday.ebean.EFeedbackBean
import com.valnoto.memorandum.everyday.ebean.base.ResultData
import com.valnoto.memorandum.everyday.util.safeApiCall

import java.io.IOException
import java.util.Observable

class RemoteDataSource {


    init {
        Handler(Looper.getMainLooper())
        val observableHolder = ObservableHolder()
    }
    /**
     * Runs the toast through ThreadUtils on the UI thread, so a coroutine on a background thread
     * can call it; it uses the application context.
     */
    fun showToast(str:String){
        ThreadUtils.runOnUiThread(object: Runnable {
            override fun run() {
                Toast.makeText(EMyApplication.CONTEXT, str, Toast.LENGTH_LONG).show()
            }
        })
    }


    class ObservableHolder : Observable()


    suspend fun requestFeedback(bean: EFeedbackBean): ResultData<String> {
        val userApi = ERetrofitClientE(NEW_URL).service
        val response = userApi.getFeedResult(bean)

        if (response.code== 200) {
            return ResultData.Success(response.data)

        } else {
            // For example, a code of 500 gives an Error whose message has the server message
            // attached right after the fixed text, with no separator.
            return ResultData.Error(IOException("Failed to get feedback${response.message}"))

        }


    }

    suspend fun feedback(bean: EFeedbackBean) = safeApiCall {
        requestFeedback(bean)
    }




    suspend fun requestSMS(map: Map<String, Any?>): ResultData<out Any> {
        val userApi = ERetrofitClientE(NEW_URL).service
        val response = userApi.getSMS(map)

        if (response.code == 200) {
            showToast("短信发送成功")
            return ResultData.Success(response.data)

        } else {
            showToast(response.message)
            return ResultData.Error(IOException("Failed to sms${response.message}"))

        }




    }

    suspend fun getSMS(params: Map<String, Any?>) = safeApiCall {
        requestSMS(params)
    }



}
