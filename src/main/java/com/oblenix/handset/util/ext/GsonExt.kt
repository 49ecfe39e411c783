package com.oblenix.handset.util.ext

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 将 json 字符串转换为 List<Bean>
 */
inline fun <reified T> String.toBeanList(): List<T> {
    // Building List<T> at runtime keeps each element typed as T; a plain List class would give
    // untyped maps.
    return Gson().fromJson(
        this,
        TypeToken.getParameterized(List::class.java, T::class.java).type
    )
}

/**
 * 将 json 字符串转换为 Bean
 */
inline fun <reified T> String.jsonToBean(): T {
    return Gson().fromJson(this, T::class.java)
}

/**
 * bean 转换为 json 字符串
 */
fun Any.toJson(): String {
    return Gson().toJson(this)
}

@JvmName("toJsonOf")
fun toJson(any: Any): String = any.toJson()
