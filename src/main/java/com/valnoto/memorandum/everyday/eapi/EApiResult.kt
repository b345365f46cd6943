/*
 * Wraps a server response and returns its data, treating any code other than 200 as an error.
 */
package com.valnoto.memorandum.everyday.eapi

data class EApiResult<T>(
    val code: Int,
    val message: String,
    var data: T?
) {
    fun apiData():T?{
        if (code!=200){
            throw EApiException(code, message)
        }
        data?.let {
            return it
        }
        return null
    }
}
