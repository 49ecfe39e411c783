/*
 * Generic result wrapper carrying one T item, an optional T list, a success flag, message and
 * code.
 */
package com.oblenix.handset.data

data class ResultBean<T>(
    /**
     * 单个对象
     */
    val data : T,
    /**
     * 列表类型
     */
    val list : List<T>?,
    /**
     * 执行结果
     */
    val flag : Boolean,
    /**
     * 返回信息
     */
    val msg : String,
    /**
     * 执行编码
     */
    val code : Int
)
