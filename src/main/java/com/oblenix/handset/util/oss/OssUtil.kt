/*
 * Uploads a local file to Alibaba Cloud OSS using temporary STS credentials. upFile builds the put
 * request, then getOSSclient creates a new client from the bean's key id, secret, token and
 * endpoint and stores it in the shared ossClient field. The upload then runs synchronously on the
 * calling thread. Only a non-null result with status 200 counts as success, and every other
 * outcome reaches onFailure.
 */
package com.oblenix.handset.util.oss

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.oblenix.handset.util.ext.loge

object OssUtil {

    /**
     * Each getOSSclient call overwrites this; if construction throws, it keeps the previous
     * client, and that client is returned.
     */
    var ossClient: OSSClient? = null

    /**
     * 根据 STS 凭证创建 OSSClient
     */
    fun getOSSclient(context: Context, ossBean: OssBeans): OSSClient? {
        loge { "OSS 观察  -uploadeImg ossBean.expiration-  ${ossBean.expiration}" }
        loge { "OSS 观察  -uploadeImg ossTime 不等于 date" }
        val credentialProvider =
            OSSStsTokenCredentialProvider(
                ossBean.accessKeyId,
                ossBean.accessKeySecret,
                ossBean.securityToken
            )

        val conf = ClientConfiguration()
        // Both timeouts are in milliseconds, so 5 * 1000 gives five seconds.
        conf.connectionTimeout = 5 * 1000 // 连接超时
        conf.socketTimeout = 5 * 1000 // socket 读写超时
        conf.maxConcurrentRequest = 100 // 同时执行的最大并发请求数
        conf.maxErrorRetry = 3 // 失败后最大重试次数

        loge { "OSS 观察  -uploadeImg ossTime 不等于 credentialProvider $credentialProvider" }
        loge { "OSS 观察  -上传网址 ${ossBean.endpoint}" }

        try {
            ossClient = OSSClient(context, ossBean.endpoint, credentialProvider, conf)
        } catch (e: Exception) {
            loge { "OSS 观察  -uploadeImg ossTime 不等于 ossClient 报错  ${e.message}" }
        }

        loge { "OSS 观察  -uploadeImg ossTime 不等于 ossClient $ossClient" }

        return ossClient
    }

    /**
     * 上传文件
     */
    fun upFile(
        context: Context, ossPath: String, filePath: String, ossBean: OssBeans,
        onSuccess: (PutObjectResult) -> Unit, onFailure: (Exception) -> Unit
    ) {
        var put = PutObjectRequest(ossBean.bucketName, ossPath, filePath)
        try {
            val client = getOSSclient(context, ossBean)
            // With a null client this yields null, which falls to the failure branch below.
            val putObject = client?.putObject(put)
            if (putObject != null && putObject.statusCode == 200) {
                onSuccess(putObject)
            } else {
                onFailure(Exception("putObject == null 或者 putObject.statusCode != 200"))
            }
        } catch (e: Exception) {
            onFailure(e)
            e.printStackTrace()
        }
    }

}
