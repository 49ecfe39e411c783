/*
 * Makes the handset's HTTP calls synchronously through one shared OkHttp client, whose interceptor
 * adds the device id and app version headers to every request. Each call blocks the calling thread
 * and then reports through callbacks. On a 2xx response, sus receives the raw body string. A
 * non-2xx status or any thrown exception runs fail.
 */
package com.oblenix.handset.util.net

import com.oblenix.handset.data.entity.AttStudentEntity
import com.oblenix.handset.util.ext.loge
import com.oblenix.handset.util.ext.toJson
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

object NetManager {

    /**
     * Built once and shared by all three calls, so the header interceptor applies to each request.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor {
            val request = it.request()
            val newRequest = request.newBuilder()
                .addHeader(NetApiConstant.HEADER, DeviceUtils.getUniqueDeviceId())
                .addHeader(NetApiConstant.HEAD_VER, AppUtils.getAppVersionName())
                .build()
            it.proceed(newRequest)
        }
        .build()

    /**
     * 网络请求: 获取全部信息接口
     */
    fun getAllData(sus: (String) -> Unit, fail: () -> Unit) {
        val request = Request.Builder().url(NetApiConstant.API_GET_ALL_DATA).build()
        try {
            // execute blocks until the response arrives, and use closes it afterward; an exception
            // thrown by sus is caught below, so fail can then run after sus.
            client.newCall(request).execute().use { res ->
                if (!res.isSuccessful) {
                    fail()
                } else {
                    // With a null body neither sus nor fail runs, so the caller gets no callback
                    // at all.
                    res.body()?.let {
                        // string reads the whole body into memory, and the body can be consumed
                        // only once.
                        val string = it.string()
                        sus(string)
                    }
                }
            }
        } catch (e: Exception) {
            fail()
            e.printStackTrace()
            loge { "网络请求==获取全部信息异常:${e.localizedMessage}" }
        }
    }

    /**
     * 网络请求: 上传考勤信息
     */
    fun upStudentAtt(
        attList: MutableList<AttStudentEntity>,
        sus: (String) -> Unit,
        fail: () -> Unit
    ) {
        val mediaType = MediaType.get("application/json; charset=utf-8")
        // Gson writes the whole list as one JSON array, so an empty list still posts [] to the
        // server.
        val requestBody = RequestBody.create(mediaType, attList.toJson())
        val request = Request.Builder().url(NetApiConstant.API_UP_ATT_STUDENT).post(requestBody).build()
        try {
            client.newCall(request).execute().use { res ->
                if (!res.isSuccessful) {
                    fail()
                } else {
                    res.body()?.let {
                        val string = it.string()
                        sus(string)
                    }
                }
            }
        } catch (e: Exception) {
            fail()
            loge { "网络请求==上传考勤记录异常:${e.localizedMessage}" }
        }
    }

    /**
     * 获得 oss 权限
     * sus = 成功回调 ( 返回 json 字符串 )
     */
    fun getOssBean(sus: (String) -> Unit, fail: () -> Unit) {
        val request = Request.Builder().url(NetApiConstant.API_GET_OSS_STS).build()
        try {
            client.newCall(request).execute().use { res ->
                if (!res.isSuccessful) {
                    fail()
                } else {
                    res.body()?.let {
                        val string = it.string()
                        sus(string)
                    }
                }
            }
        } catch (e: Exception) {
            fail()
            loge { "网络请求==获取全部信息异常:${e.localizedMessage}" }
        }
    }

}
