package com.oblenix.handset.util.net

object NetApiConstant {

    /**
     * All endpoints below derive from this base, so changing it moves every one.
     */
    private const val baseApi = "https://api.handset.example"

    const val API_GET_ALL_DATA = "${baseApi}/tmn/handset/get-all-data"

    const val API_UP_ATT_STUDENT = "${baseApi}/tmn/handset/up-student-att"

    const val API_UP_ATT_EXCEPTION = "${baseApi}/tmn/handset/up-exception-att"

    const val API_GET_OSS_STS = "${baseApi}/tmn/handset/get-oss-sts"

    const val HEADER = "deviceid"

    const val HEAD_VER = "appVersion"

}
