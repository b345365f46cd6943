package com.valnoto.memorandum.everyday.util

import com.valnoto.memorandum.everyday.ebean.base.ResultData

/**
 * Runs a server call; an exception (no network, bad response...) becomes ResultData.Error.
 */
suspend fun <T : Any> safeApiCall(call: suspend () -> ResultData<T>): ResultData<T> =
    try {
        call()
    } catch (e: Exception) {
        ResultData.Error(e)
    }
