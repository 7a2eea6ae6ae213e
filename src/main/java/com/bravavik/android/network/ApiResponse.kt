package com.bravavik.android.network

/**
 * 功能: 创建ApiResult
 */
abstract class ApiResponse<T> {
    /**
     * @return 服务端返回数据
     */
    abstract val data: T

    /**
     * @return 服务端返回状态码
     */
    abstract val code: Int

    /**
     * @return 服务端返回的提示信息
     */
    abstract val message: String

    /**
     * 判断服务端返回数据是否正确
     *
     * @return true  正确
     * false 错误
     */
    abstract val isSuccess: Boolean
}
