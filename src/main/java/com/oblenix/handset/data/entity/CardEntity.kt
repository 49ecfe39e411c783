package com.oblenix.handset.data.entity

/**
 * Only id is required; the other fields default to "" yet may still be null.
 */
data class CardEntity(
    val id: String,

    val cardNo: String? = "",
    val cpuNo: String? = "",
    val userId: String? = ""
)
