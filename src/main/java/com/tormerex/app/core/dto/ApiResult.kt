/*
 * Wraps an API response: r equal to 1 means success and any other value, such as the default 0,
 * means failure.
 */
package com.tormerex.app.core.dto

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Null msg is still written to JSON, while null code and data are omitted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ApiResult<T> (
    //r 1(ok) 이외의 값은 모두 실패임
    @JsonInclude(JsonInclude.Include.ALWAYS)
    var msg: String? = null,
    @JsonInclude(JsonInclude.Include.ALWAYS)
    var r: Int = 0      //1(ok),0(fail)
    ,
    @JsonInclude(JsonInclude.Include.NON_NULL)
    var code: Int? = null,
    @JsonInclude(JsonInclude.Include.NON_NULL)
    var data: T? = null
) {
    fun isOk(): Boolean = (r == 1)
    fun isNotOk(): Boolean = (r != 1)
    /**
     * Mutates r in place and returns this so it chains after construction.
     */
    fun setOk(): ApiResult<T> {
        this.r = 1
        return this
    }
    fun setNotOk(): ApiResult<T> {
        this.r = 0
        return this
    }

    companion object {
        fun <W> ok(type: Class<W>): ApiResult<W> { //type : 타입추론시 사용
            return ApiResult<W>().setOk()
        }
        fun <W> notOk(type: Class<W>): ApiResult<W> {
            return ApiResult<W>().setNotOk()
        }
    }
}
