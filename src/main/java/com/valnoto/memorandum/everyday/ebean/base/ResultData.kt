package com.valnoto.memorandum.everyday.ebean.base

/**
 * Result of a server call: Success with the response data (may be null), or Error with the cause.
 */
sealed class ResultData<out T : Any> {
    data class Success<out T : Any>(val data: T?) : ResultData<T>()
    data class Error(val exception: Exception) : ResultData<Nothing>()
}
