package com.oblenix.handset.util.net

object NetApiConstant {

    /**
     * All endpoints below derive from this base, so changing it moves every one. The environment's
     * HANDSET_API sets it.
     */
    private val baseApi = System.getenv("HANDSET_API") ?: "https://api.handset.example"

    val API_GET_ALL_DATA = "${baseApi}/tmn/handset/get-all-data"

    val API_UP_ATT_STUDENT = "${baseApi}/tmn/handset/up-student-att"

    val API_UP_ATT_EXCEPTION = "${baseApi}/tmn/handset/up-exception-att"

    val API_GET_OSS_STS = "${baseApi}/tmn/handset/get-oss-sts"

    const val HEADER = "deviceid"

    const val HEAD_VER = "appVersion"

}
