/*
 * Carries the STS credentials, bucket name and endpoint that OssUtil uploads with.
 */
package com.oblenix.handset.util.oss

data class OssBeans(
    val accessKeyId: String = "",
    val accessKeySecret: String = "",
    val bucketName: String = "",
    val endpoint: String = "",
    val expiration: String = "",
    val requestId: String = "",
    val securityToken: String = ""
)
